/*
 * Part of the stand-in for the app's backend server (see StandInServer): the passenger's contacts, history, referrals, profile, cards, pending payments, wallet and credit.
 * The card, CCAvenue and mobile money gateways are billing services it does not rebuild: an order counts as paid only
 * when its "paid" flag (tour, recharge order) or the card's "approved" flag is set, which a test does itself.
 */
package com.lanritro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanritro.networking.AbstractApiModel;

import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Iterator;

final class PassengerRoutes {

    private static final int MAX_CONTACTS = 2;
    private static final double MIN_RECHARGE = 50;
    private static String rsaKey;

    private PassengerRoutes() {
    }

    static void register(StandInServer server) {
        server.on(AbstractApiModel.EMERGENCY_DETAILS_URL, r -> emergency(r.requireUser()));
        server.on(AbstractApiModel.ADD_EMERGENCY_CONTACT_URL, r -> {
            JsonObject user = r.requireUser();
            JsonArray contacts = list(user, "emergencyContact");
            JsonArray added = r.body == null ? new JsonArray() : r.body.getAsJsonArray("contactNumberList");
            if (added == null || added.size() == 0) {
                throw new StandInServer.Failure(400, "Select a contact to add");
            }
            if (contacts.size() + added.size() > MAX_CONTACTS) {
                throw new StandInServer.Failure(400, "You can add at most " + MAX_CONTACTS + " emergency contacts");
            }
            for (JsonElement e : added) {
                JsonObject contact = e.getAsJsonObject();
                for (JsonElement old : contacts) {
                    if (old.getAsJsonObject().get("phoneNo").getAsString().equals(contact.get("phoneNo").getAsString())) {
                        throw new StandInServer.Failure(400, "This number is already an emergency contact");
                    }
                }
                JsonObject kept = new JsonObject();
                kept.addProperty("name", contact.get("name").getAsString());
                kept.addProperty("phoneNo", contact.get("phoneNo").getAsString());
                kept.addProperty("emergencyNumberPersonalId", String.valueOf(server.ids.incrementAndGet()));
                contacts.add(kept);
            }
            return emergency(user);
        });
        server.under(AbstractApiModel.DELETE_EMERGENCY_CONTACT_URL + "/", r -> {
            if (!remove(list(r.requireUser(), "emergencyContact"), "emergencyNumberPersonalId", r.id())) {
                throw new StandInServer.Failure(404, "No such contact");
            }
            return StandInServer.success("Contact deleted");
        });

        server.under(AbstractApiModel.USER_HISTORY_URL, r -> {
            JsonObject user = r.requireUser();
            JsonArray page = new JsonArray();
            for (JsonObject tour : page(r, tourOf(server, user, false))) {
                page.add(forPassenger(server, tour));
            }
            return page;
        });
        server.under(AbstractApiModel.CANCEL_RIDE_LATER_PASSENGER_URL, r -> {
            JsonObject tour = ownTour(server, r);
            if (!isRideLater(tour) || !scheduled(tour)) {
                throw new StandInServer.Failure(400, "This ride can no longer be cancelled");
            }
            tour.addProperty("status", "cancelled by passenger");
            return StandInServer.success("Your ride has been cancelled");
        });
        server.under(AbstractApiModel.MARK_DRIVER_FAV_URL, r -> {
            JsonArray favourites = list(r.requireUser(), "favouriteDrivers");
            String driverId = r.id();
            if ("DELETE".equals(r.method)) {
                remove(favourites, null, driverId);
                return StandInServer.success("Driver removed from favourites");
            }
            JsonObject driver = server.findUser("userId", driverId);
            if (driver == null || !"6".equals(driver.get("roleId").getAsString())) {
                throw new StandInServer.Failure(404, "No such driver");
            }
            remove(favourites, null, driverId);
            favourites.add(driverId);
            return StandInServer.success("Driver marked as favourite");
        });

        server.on(AbstractApiModel.UPDATE_USER_DETAILS_URL_1, r -> {
            JsonObject user = r.requireUser();
            for (String field : new String[] {"firstName", "lastName", "email", "phoneNo", "phoneNoCode", "photoUrl"}) {
                String value = r.param(field);
                if (value == null) {
                    continue;
                }
                if (field.equals("email") && !value.equalsIgnoreCase(user.get("email").getAsString())
                        && server.findUser("email", value) != null) {
                    throw new StandInServer.Failure(400, "This email is already registered");
                }
                if (field.startsWith("phoneNo") && user.has(field) && !value.equals(user.get(field).getAsString())) {
                    user.addProperty("isVerified", false);
                }
                user.addProperty(field, value);
            }
            user.addProperty("fullName", user.get("firstName").getAsString() + " " + user.get("lastName").getAsString());
            return StandInServer.success("Profile updated");
        });
        server.on(AbstractApiModel.REMOVE_IMAGE_URL, r -> {
            r.requireUser().addProperty("photoUrl", "");
            return StandInServer.success("Profile picture removed");
        });

        StandInServer.Route saveCard = r -> {
            JsonObject user = r.requireUser();
            String token = r.param("stripeToken") != null ? r.param("stripeToken") : r.param("nonceToken");
            String number = r.param("cardNumber");
            if (token == null || token.isEmpty() || number == null || number.length() < 4) {
                throw new StandInServer.Failure(400, "The card could not be verified");
            }
            JsonObject card = new JsonObject();
            card.addProperty("cardNumber", "xxxxxxxxxxxx" + number.substring(number.length() - 4));
            card.addProperty("cardType", r.param("cardType") == null ? "" : r.param("cardType"));
            card.addProperty("token", token);
            user.add("creditCardDetails", card);
            JsonObject reply = StandInServer.success("Card added successfully.");
            reply.addProperty("message", "Card added successfully.");
            reply.addProperty("cardNumber", card.get("cardNumber").getAsString());
            reply.addProperty("cardType", card.get("cardType").getAsString());
            reply.addProperty("cardAvailable", true);
            return reply;
        };
        server.on(AbstractApiModel.ADD_CARD, saveCard);
        server.on(AbstractApiModel.UPDATE_CARD_URL, saveCard);

        server.on(AbstractApiModel.PAYMENT_PENDING_URL, r -> {
            JsonObject reply = new JsonObject();
            reply.add("pendingPaymentDetails", pendingDetails(server, r.requireUser()));
            reply.add("ccAvenueDetails", ccAvenue(r.user));
            return reply;
        });
        server.on(AbstractApiModel.MOBILE_MONEY_PAYMENT_PENDING_URL, r -> {
            JsonObject reply = new JsonObject();
            reply.add("pendingPaymentDetails", pendingDetails(server, r.requireUser()));
            JsonObject tigo = new JsonObject();
            tigo.addProperty("subPaymentGatewayId", 1);
            tigo.addProperty("paymentGatewayName", "Tigo Pesa");
            JsonArray gateways = new JsonArray();
            gateways.add(tigo);
            reply.add("subPaymentGatewayDetails", gateways);
            return reply;
        });
        server.on(AbstractApiModel.CCAVENUE_RSA_KEY_URL.substring(AbstractApiModel.SERVER_BASE_API_URL.length()), r -> {
            JsonObject user = r.requireUser();
            String orderId = r.param("orderId");
            JsonObject reply = new JsonObject();
            reply.addProperty("rsaKey", unpaidTour(server, user, orderId) != null || rechargeOrder(user, orderId) != null
                    ? rsaKey() : "ERROR: no payment is due on order " + orderId);
            return reply;
        });
        server.under(AbstractApiModel.CCAVENUE_TRANSACTION_STATUS_URL, r -> {
            JsonObject tour = ownTour(server, r);
            if (!paid(tour)) {
                throw new StandInServer.Failure(400, "The payment was not completed");
            }
            return StandInServer.success("Payment successful");
        });
        server.on(AbstractApiModel.MOBILE_MONEY_AUTHORIZE_API_URL, r -> {
            JsonObject user = r.requireUser();
            JsonObject tour = unpaidTour(server, user, r.param("tourId"));
            String subscriber = r.param("subscriberId");
            if (tour == null) {
                throw new StandInServer.Failure(400, "No payment is due on this trip");
            }
            if (subscriber == null || !subscriber.matches("255\\d{4,12}")) {
                throw new StandInServer.Failure(400, "Enter a valid mobile money number");
            }
            String ref = "TX" + server.ids.incrementAndGet();
            tour.addProperty("transactionRefId", ref);
            tour.addProperty("subscriberId", subscriber);
            JsonObject reply = new JsonObject();
            reply.addProperty("transactionRefId", ref);
            reply.addProperty("redirectUrl", AbstractApiModel.SERVER_BASE_IP + "/mobile-money/gateway?ref=" + ref);
            reply.addProperty("authCode", ref);
            reply.addProperty("creationDateTime", String.valueOf(System.currentTimeMillis()));
            reply.addProperty("localRedirectUrl", AbstractApiModel.SERVER_BASE_API_URL + "mobile-money/return/" + tour.get("tourId").getAsString());
            reply.addProperty("tourId", tour.get("tourId").getAsString());
            return reply;
        });
        server.under(AbstractApiModel.MOBILE_MONEY_TRANSACTION_STATUS_URL, r -> {
            JsonObject tour = ownTour(server, r);
            boolean paid = paid(tour);
            JsonObject reply = new JsonObject();
            reply.addProperty("userTourId", tour.has("userTourId") ? tour.get("userTourId").getAsString() : tour.get("tourId").getAsString());
            reply.addProperty("amount", amount(server, tour));
            reply.addProperty("transactionStatus", paid ? "SUCCESS" : tour.has("transactionRefId") ? "FAIL" : "cancel");
            reply.addProperty("transactionMessage", paid ? "Payment received" : "The payment was not completed");
            reply.addProperty("transactionRefId", tour.has("transactionRefId") ? tour.get("transactionRefId").getAsString() : "null");
            return reply;
        });

        server.on(AbstractApiModel.WALLET_RECHARGE_URL, r -> {
            JsonObject user = r.requireUser();
            double amount = r.param("rechargeAmount") == null ? 0 : Double.parseDouble(r.param("rechargeAmount"));
            if (amount < MIN_RECHARGE) {
                throw new StandInServer.Failure(400, "The minimum top-up is " + (int) MIN_RECHARGE);
            }
            JsonObject order = new JsonObject();
            String orderId = "R" + server.ids.incrementAndGet();
            order.addProperty("rechargeCcavenueResponseLogId", orderId);
            order.addProperty("amount", String.valueOf(amount));
            order.addProperty("rechargeMode", "CCAvenue");
            order.addProperty("orderStatus", "Pending");
            order.addProperty("date", String.valueOf(System.currentTimeMillis()));
            list(user, "rechargeLogs").add(order);
            JsonObject reply = new JsonObject();
            reply.add("ccAvenueDetails", ccAvenue(user));
            reply.addProperty("rechargeOrderId", orderId);
            reply.addProperty("rechargeAmount", String.valueOf(amount));
            return reply;
        });
        server.on(AbstractApiModel.RECHARGE_HISTORY_URL.substring(0, AbstractApiModel.RECHARGE_HISTORY_URL.indexOf('?')), r -> {
            JsonArray logs = list(r.requireUser(), "rechargeLogs");
            int start = r.param("offset") == null || r.param("offset").isEmpty() ? 0 : Integer.parseInt(r.param("offset"));
            int length = r.param("length") == null ? 10 : Integer.parseInt(r.param("length"));
            JsonArray page = new JsonArray();
            for (int i = logs.size() - 1 - start; i >= 0 && page.size() < length; i--) {
                page.add(logs.get(i));
            }
            JsonObject reply = new JsonObject();
            reply.add("rechargeLogsList", page);
            return reply;
        });
        server.on(AbstractApiModel.GET_STATUS, r -> {
            JsonObject user = r.requireUser();
            JsonObject order = rechargeOrder(user, r.param("rechargeOrderId"));
            if (order == null) {
                throw new StandInServer.Failure(404, "No such recharge order");
            }
            if (paid(order) && !"Success".equals(order.get("orderStatus").getAsString())) {
                order.addProperty("orderStatus", "Success");
                addCredit(user, Double.parseDouble(order.get("amount").getAsString()));
            }
            JsonObject log = new JsonObject();
            log.addProperty("amount", Double.parseDouble(order.get("amount").getAsString()));
            log.addProperty("orderStatus", order.get("orderStatus").getAsString());
            log.addProperty("failureMessage", paid(order) ? "" : "The payment was not completed");
            log.addProperty("orderId", order.get("rechargeCcavenueResponseLogId").getAsString());
            log.addProperty("paymentMode", order.get("rechargeMode").getAsString());
            JsonObject reply = new JsonObject();
            reply.addProperty("orderStatus", order.get("orderStatus").getAsString());
            reply.addProperty("credits", credit(user));
            reply.add("rechargeCcavenueResponseLogModel", log);
            return reply;
        });
        server.on(AbstractApiModel.MAKE_PAYMENT_URL, r -> {
            JsonObject user = r.requireUser();
            double amount = r.param("amount") == null ? 0 : Double.parseDouble(r.param("amount"));
            if (amount <= 0) {
                throw new StandInServer.Failure(400, "Select an amount");
            }
            JsonObject card = user.has("creditCardDetails") ? user.getAsJsonObject("creditCardDetails") : null;
            if (card == null) {
                throw new StandInServer.Failure(400, "Please add a card first");
            }
            if (!card.has("approved") || !card.get("approved").getAsBoolean()) {
                throw new StandInServer.Failure(402, "The card payment was declined");
            }
            addCredit(user, amount);
            return StandInServer.success("Payment successful");
        });
    }

    private static boolean paid(JsonObject order) {
        return order.has("paid") && order.get("paid").getAsBoolean();
    }

    private static double credit(JsonObject user) {
        return user.has("credit") ? user.get("credit").getAsDouble() : 0;
    }

    private static void addCredit(JsonObject user, double amount) {
        user.addProperty("credit", credit(user) + amount);
    }

    private static JsonArray list(JsonObject user, String name) {
        if (!user.has(name)) {
            user.add(name, new JsonArray());
        }
        return user.getAsJsonArray(name);
    }

    /** Removes the entries whose field (or whose value, when field is null) is the id. */
    private static boolean remove(JsonArray array, String field, String id) {
        boolean removed = false;
        for (Iterator<JsonElement> it = array.iterator(); it.hasNext(); ) {
            JsonElement e = it.next();
            if ((field == null ? e : e.getAsJsonObject().get(field)).getAsString().equals(id)) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    private static JsonObject emergency(JsonObject user) {
        JsonObject reply = new JsonObject();
        reply.addProperty("policeNumber", "112");
        reply.addProperty("trackMe", "");
        reply.add("emergencyContact", list(user, "emergencyContact").deepCopy());
        reply.add("emergencyPoliceNumbers", new JsonArray());
        return reply;
    }

    private static boolean scheduled(JsonObject tour) {
        String status = tour.get("status").getAsString();
        return status.equals("new") || status.equals("pending") || status.equals("assigned") || status.equals("accepted");
    }

    private static boolean isRideLater(JsonObject tour) {
        return tour.has("rideLater") && tour.get("rideLater").getAsBoolean();
    }

    /** The passenger's tours, newest first: the scheduled ride-later ones, or all the others. */
    private static java.util.List<JsonObject> tourOf(StandInServer server, JsonObject user, boolean rideLater) {
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonObject tour : server.tours) {
            if (tour.has("passengerId") && tour.get("passengerId").getAsString().equals(user.get("userId").getAsString())
                    && rideLater == (isRideLater(tour) && scheduled(tour))) {
                found.add(0, tour);
            }
        }
        return found;
    }

    /** The passenger's scheduled ride-later tours (the driver's are DriverRoutes' answer to the same path). */
    static JsonObject rideLater(StandInServer server, StandInServer.Request r) {
        JsonArray page = new JsonArray();
        for (JsonObject tour : page(r, tourOf(server, r.requireUser(), true))) {
            page.add(forPassenger(server, tour));
        }
        JsonObject reply = new JsonObject();
        reply.add("tourList", page);
        return reply;
    }

    /** The slice that a tail "start/length.json" asks for. */
    private static java.util.List<JsonObject> page(StandInServer.Request r, java.util.List<JsonObject> all) {
        String[] parts = r.id().split("/");
        int start = Integer.parseInt(parts[0]);
        int length = parts.length > 1 ? Integer.parseInt(parts[1]) : 10;
        return all.subList(Math.min(start, all.size()), Math.min(start + length, all.size()));
    }

    /** A tour as the passenger's lists read it: the driver's name and photo, and whether it has an invoice. */
    private static JsonObject forPassenger(StandInServer server, JsonObject tour) {
        JsonObject copy = tour.deepCopy();
        JsonObject driver = tour.has("driverId") ? server.findUser("userId", tour.get("driverId").getAsString()) : null;
        for (String field : new String[] {"firstName", "lastName", "photoUrl"}) {
            copy.addProperty(field, driver != null && driver.has(field) ? driver.get(field).getAsString() : "");
        }
        copy.addProperty("phone", driver != null && driver.has("phoneNo") ? driver.get("phoneNo").getAsString() : "");
        String status = tour.get("status").getAsString();
        copy.addProperty("isInvoice", status.equals("ended") || status.equals("cancelled by passenger") && tour.has("cancellationCharges"));
        return copy;
    }

    private static JsonObject ownTour(StandInServer server, StandInServer.Request r) {
        JsonObject tour = server.tour(r.id());
        if (!tour.has("passengerId") || !tour.get("passengerId").getAsString().equals(r.requireUser().get("userId").getAsString())) {
            throw new StandInServer.Failure(404, "No such trip");
        }
        return tour;
    }

    /** The passenger's ended tour whose payment is still due (the app's online payment left unpaid), if any. */
    private static JsonObject pending(StandInServer server, JsonObject user) {
        for (JsonObject tour : server.tours) {
            if (tour.has("passengerId") && tour.get("passengerId").getAsString().equals(user.get("userId").getAsString())
                    && "ended".equals(tour.get("status").getAsString())
                    && tour.has("paymentType") && tour.get("paymentType").getAsInt() == 2 && !paid(tour)) {
                return tour;
            }
        }
        return null;
    }

    private static JsonObject unpaidTour(StandInServer server, JsonObject user, String tourId) {
        JsonObject tour = pending(server, user);
        return tour != null && tour.get("tourId").getAsString().equals(tourId) ? tour : null;
    }

    private static JsonObject rechargeOrder(JsonObject user, String orderId) {
        for (JsonElement e : list(user, "rechargeLogs")) {
            if (e.getAsJsonObject().get("rechargeCcavenueResponseLogId").getAsString().equals(orderId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static double amount(StandInServer server, JsonObject tour) {
        if (tour.has("finalAmountCollected")) {
            return tour.get("finalAmountCollected").getAsDouble();
        }
        if (tour.has("total")) {
            return tour.get("total").getAsDouble();
        }
        double km = tour.get("distance").getAsDouble();
        return server.fare(tour.get("carTypeId").getAsString(), km, StandInServer.minutes(km));
    }

    private static JsonObject pendingDetails(StandInServer server, JsonObject user) {
        JsonObject tour = pending(server, user);
        JsonObject details = new JsonObject();
        details.addProperty("tourId", tour == null ? "-1" : tour.get("tourId").getAsString());
        details.addProperty("pFirstName", user.get("firstName").getAsString());
        details.addProperty("pLastName", user.get("lastName").getAsString());
        details.addProperty("pEmail", user.get("email").getAsString());
        details.addProperty("pPhoneNo", user.has("phoneNo") ? user.get("phoneNo").getAsString() : "");
        details.addProperty("pPhoneNoCode", user.has("phoneNoCode") ? user.get("phoneNoCode").getAsString() : "");
        if (tour == null) {
            return details;
        }
        JsonObject driver = tour.has("driverId") ? server.findUser("userId", tour.get("driverId").getAsString()) : null;
        details.addProperty("userTourId", tour.has("userTourId") ? tour.get("userTourId").getAsString() : tour.get("tourId").getAsString());
        details.addProperty("firstName", driver == null ? "" : driver.get("firstName").getAsString());
        details.addProperty("dPhotoUrl", driver != null && driver.has("photoUrl") ? driver.get("photoUrl").getAsString() : "");
        for (String field : new String[] {"sourceAddress", "destinationAddress"}) {
            details.addProperty(field, tour.has(field) ? tour.get(field).getAsString() : "");
        }
        details.addProperty("finalAmountCollected", amount(server, tour));
        details.addProperty("dateTime", tour.has("dateTime") && tour.get("dateTime").getAsString().matches("\\d+") ? tour.get("dateTime").getAsLong() : 0);
        details.addProperty("isPaymentPaid", false);
        return details;
    }

    /** The gateway's credentials for the user's orders; its pages are not served here. */
    private static JsonObject ccAvenue(JsonObject user) {
        JsonObject details = new JsonObject();
        details.addProperty("accessCode", "STANDIN" + user.get("userId").getAsString());
        details.addProperty("merchantId", "standin-merchant");
        details.addProperty("liveURL", AbstractApiModel.SERVER_BASE_IP + "/ccavenue/transaction");
        details.addProperty("testURL", AbstractApiModel.SERVER_BASE_IP + "/ccavenue/transaction");
        return details;
    }

    private static synchronized String rsaKey() throws Exception {
        if (rsaKey == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            rsaKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());
        }
        return rsaKey;
    }
}
