/*
 * Part of the stand-in for the app's backend server (see StandInServer): booking a ride and following it: nearby cars, estimates, bookings, status, cancelling, places.
 */
package com.lanritro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanritro.networking.AbstractApiModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class TourRoutes {

    /** A ride for later may be booked from this many minutes ahead up to a week ahead. */
    static final int MIN_BOOKING_MINUTES = 30;
    static final int MAX_BOOKING_MINUTES = 7 * 24 * 60;
    /** Pickups and destinations farther than this from every known place are outside the service area. */
    static final double SERVICE_KM = 50;
    static final List<String> ACTIVE = Arrays.asList("new", "accepted", "arrived & waiting", "started");

    private TourRoutes() {
    }

    static void register(StandInServer server) {
        server.on(AbstractApiModel.NEARBY_CARS_URL, r -> {
            r.requireUser();
            double sLat = number(r.param("sLatitude"));
            double sLng = number(r.param("sLongitude"));
            JsonObject outside = outsideArea(server, sLat, sLng);
            if (outside != null) {
                return outside;
            }
            String carTypeId = r.param("carTypeId");
            JsonObject wanted = new JsonObject();
            wanted.addProperty("carTypeId", String.valueOf(carTypeId));
            JsonArray cars = new JsonArray();
            for (JsonObject driver : server.users) {
                if ("6".equals(driver.get("roleId").getAsString()) && driver.has("onDuty") && driver.get("onDuty").getAsBoolean()
                        && driver.has("latitude") && server.takes.test(driver, wanted) && StandInServer.km(sLat, sLng, driver.get("latitude").getAsDouble(),
                        driver.get("longitude").getAsDouble()) <= 10) {
                    JsonObject car = new JsonObject();
                    car.addProperty("carTypeId", carTypeId);
                    car.addProperty("latitude", driver.get("latitude").getAsString());
                    car.addProperty("longitude", driver.get("longitude").getAsString());
                    cars.add(car);
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("driverList", cars);
            double dLat = number(r.param("dLatitude"));
            double dLng = number(r.param("dLongitude"));
            if ("4".equals(carTypeId) && dLat != 0 && dLng != 0) {
                double seat = seatFare(server, sLat, sLng, dLat, dLng);
                JsonObject fares = new JsonObject();
                fares.addProperty("oneSeatFare", seat);
                fares.addProperty("twoSeatFare", 2 * seat);
                reply.add("rideShareFareDetails", fares);
            }
            return reply;
        });
        server.on(AbstractApiModel.CAR_FARE_URL, r -> {
            JsonArray fares = new JsonArray();
            for (JsonElement type : server.data.getAsJsonArray("carTypes")) {
                fares.add(fareDetail(type.getAsJsonObject()));
            }
            return fares;
        });
        server.on(AbstractApiModel.ESTIMATE_FARE_URL, r -> {
            JsonObject user = r.requireUser();
            String carTypeId = r.param("carTypeId");
            JsonObject type = server.carType(carTypeId);
            double sLat = number(r.param("sLatitude"));
            double sLng = number(r.param("sLongitude"));
            double dLat = number(r.param("dLatitude"));
            double dLng = number(r.param("dLongitude"));
            JsonObject outside = outsideArea(server, sLat, sLng);
            if (outside == null && (dLat != 0 || dLng != 0)) {
                outside = outsideArea(server, dLat, dLng);
            }
            if (outside != null) {
                return outside;
            }
            double km = dLat == 0 && dLng == 0 ? 0 : StandInServer.km(sLat, sLng, dLat, dLng);
            double fare = 0;
            if (km > 0) {
                fare = server.fare(carTypeId, km, StandInServer.minutes(km));
                if ("true".equals(r.param("isRideShareTour"))) {
                    fare = fare * Math.max(1, (int) number(r.param("rideShareNoOfPassenger")));
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("carTypeId", carTypeId);
            reply.addProperty("distanceInMeters", Math.round(km * 1000));
            reply.addProperty("estimateFareWithDiscount", fare);
            reply.addProperty("estimateFareWithoutDiscount", fare);
            reply.addProperty("chargesWithoutTax", fare);
            reply.addProperty("discount", 0);
            reply.addProperty("promoCode", r.param("promoCode"));
            reply.addProperty("isPromoCodeApplied", false);
            reply.addProperty("currency", server.data.getAsJsonObject("settings").get("currencySymbol").getAsString());
            reply.add("carFare", fareDetail(type));
            reply.add("carFareDetails", fareDetail(type));
            reply.addProperty("isSurgePriceApplied", false);
            reply.addProperty("surgePrice", 1.0);
            reply.addProperty("minBookingTime", MIN_BOOKING_MINUTES);
            reply.addProperty("maxBookingTime", MAX_BOOKING_MINUTES);
            addCard(user, reply);
            reply.addProperty("pkKey", pkKey(server));
            return reply;
        });
        server.under(AbstractApiModel.MIN_MAX_TIME_URL, r -> {
            JsonObject user = r.requireUser();
            JsonObject reply = new JsonObject();
            reply.addProperty("minBookingTime", MIN_BOOKING_MINUTES);
            reply.addProperty("maxBookingTime", MAX_BOOKING_MINUTES);
            reply.add("carFare", fareDetail(server.carType(r.id())));
            JsonObject settings = server.data.getAsJsonObject("settings");
            reply.addProperty("currencySymbol", settings.get("currencySymbol").getAsString());
            reply.addProperty("distanceType", settings.get("distanceType").getAsString());
            reply.addProperty("paymentGatewayId", settings.get("paymentGatewayId").getAsInt());
            reply.addProperty("isCardAvailable", user.has("creditCardDetails") && !user.get("creditCardDetails").isJsonNull());
            reply.addProperty("walletAmount", credit(user));
            return reply;
        });
        server.on(AbstractApiModel.PRE_BOOKING_URL, r -> {
            JsonObject user = r.requireUser();
            JsonObject reply = new JsonObject();
            addCard(user, reply);
            reply.addProperty("pkKey", pkKey(server));
            reply.addProperty("minBookingTime", MIN_BOOKING_MINUTES);
            reply.addProperty("maxBookingTime", MAX_BOOKING_MINUTES);
            reply.addProperty("isPaymentPaid", unpaid(server, user) == null);
            return reply;
        });
        server.on(AbstractApiModel.BOOK_A_CAR_URL, r -> book(server, r));
        server.on(AbstractApiModel.PASSENGER_BOOKING_STATUS_URL, r -> {
            JsonObject user = r.requireUser();
            JsonObject last = null;
            for (JsonObject tour : server.tours) {
                if (mine(tour, user) && !flag(tour, "rideLater")) {
                    last = tour;
                }
            }
            if (last == null || !ACTIVE.contains(last.get("status").getAsString())) {
                return business(400, "No car is available right now, please try again in a few minutes");
            }
            return state(server, last);
        });
        server.on(AbstractApiModel.DRIVER_CURRENT_LOCATION, r -> {
            JsonObject tour = current(server, r.requireUser());
            return tour == null ? business(400, "You have no booking in progress") : state(server, tour);
        });
        server.under(AbstractApiModel.EXPIRE_TRIP_PASSENGER_URL, r -> {
            JsonObject tour = own(server, r);
            JsonObject reply = new JsonObject();
            if ("new".equals(tour.get("status").getAsString())) {
                tour.addProperty("status", "expired");
                reply.addProperty("statusCode", "201");
            } else {
                reply.addProperty("statusCode", "200");
            }
            return reply;
        });
        server.on(AbstractApiModel.CANCELLAION_CHARGES_PASSENGER_URL, r -> {
            JsonObject tour = current(server, r.requireUser());
            if (tour == null) {
                throw new StandInServer.Failure(400, "You have no booking in progress");
            }
            double charge = cancellationCharge(server, tour);
            JsonObject reply = new JsonObject();
            reply.addProperty("message", charge > 0
                    ? String.format(Locale.US, "Your driver is waiting: a cancellation charge of %s %.0f applies. Cancel this trip?",
                    server.data.getAsJsonObject("settings").get("currencySymbol").getAsString(), charge)
                    : "Do you want to cancel this trip?");
            return reply;
        });
        server.under(AbstractApiModel.CANCEL_TRIP_PASSENGER_URL, r -> {
            JsonObject user = r.requireUser();
            JsonObject tour = own(server, r);
            if (!ACTIVE.contains(tour.get("status").getAsString()) || "started".equals(tour.get("status").getAsString())) {
                throw new StandInServer.Failure(400, "This trip can no longer be cancelled");
            }
            double charge = cancellationCharge(server, tour);
            tour.addProperty("status", "cancelled by passenger");
            tour.addProperty("cancellationCharges", charge);
            user.addProperty("credit", credit(user) - charge);
            if (tour.has("driverId")) {
                server.socket.send(tour.get("driverId").getAsString(), "CGB," + tour.get("tourId").getAsString());
            }
            return StandInServer.success("Your trip has been cancelled");
        });
        server.on(AbstractApiModel.SEND_SMS_URL, r -> {
            JsonObject user = r.requireUser();
            String id = r.param("emergencyNumberPersonalId");
            JsonArray contacts = new JsonArray();
            if (user.has("emergencyContact")) {
                for (JsonElement contact : user.getAsJsonArray("emergencyContact")) {
                    if (id == null || id.isEmpty() || id.equals(string(contact.getAsJsonObject(), "emergencyNumberPersonalId"))) {
                        contacts.add(contact);
                    }
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("emergencyContact", contacts);
            if (contacts.size() > 0) {
                user.addProperty("emergencySmsSent", (user.has("emergencySmsSent") ? user.get("emergencySmsSent").getAsInt() : 0)
                        + contacts.size());
            }
            return reply;
        });
        server.on(AbstractApiModel.PASSENGER_RATING_URL, r -> {
            JsonObject user = r.requireUser();
            JsonObject tour = server.tour(String.valueOf(r.param("tripId")));
            if (!mine(tour, user) || !"ended".equals(tour.get("status").getAsString())) {
                throw new StandInServer.Failure(400, "Only an ended trip can be rated");
            }
            tour.addProperty("driverRating", number(r.param("rate")));
            tour.addProperty("driverRatingNote", r.param("note"));
            JsonObject driver = tour.has("driverId") ? server.findUser("userId", tour.get("driverId").getAsString()) : null;
            if (driver != null) {
                double sum = 0;
                int count = 0;
                for (JsonObject t : server.tours) {
                    if (t.has("driverRating") && driver.get("userId").getAsString().equals(string(t, "driverId"))) {
                        sum += t.get("driverRating").getAsDouble();
                        count++;
                    }
                }
                driver.addProperty("rating", String.format(Locale.US, "%.1f", sum / count));
            }
            return StandInServer.success("Thank you for rating your driver");
        });
        server.on(AbstractApiModel.PREVIOUS_SOURCE_URL, r -> previous(server, r.requireUser(), "s", "source"));
        server.on(AbstractApiModel.PREVIOUS_DESTINATION_URL, r -> previous(server, r.requireUser(), "d", "destination"));
        server.on(AbstractApiModel.VALIDATE_PICKUP_URL, r -> validate(server, r, "s"));
        server.on(AbstractApiModel.VALIDATE_DESTINATION_URL, r -> validate(server, r, "d"));
        server.on(AbstractApiModel.ADD_FAVOURITE_LOCATION, r -> {
            JsonObject fav = addFavourite(server, r.requireUser(), r.body);
            JsonObject reply = new JsonObject();
            reply.addProperty("favouriteLocationsId", fav.get("favouriteLocationsId").getAsString());
            reply.addProperty("message", "Location saved to your favourites");
            return reply;
        });
        server.on(AbstractApiModel.MARK_LOCATION_FAV_URL, r -> {
            JsonObject user = r.requireUser();
            JsonObject fav = find(favourites(user), r.param("favouriteLocationsId"), r.param("favouriteAddress"));
            if (fav == null) {
                addFavourite(server, user, r.body);
            } else if (r.param("favouriteNickname") != null) {
                fav.addProperty("favouriteNickname", r.param("favouriteNickname"));
            }
            return StandInServer.success("Your favourite places are updated");
        });
        server.under(AbstractApiModel.GET_FAV_LOCATIONS_URL, r -> {
            JsonArray favs = favourites(r.requireUser());
            String[] parts = r.id().split("/");
            if ("DELETE".equals(r.method)) {
                JsonObject fav = find(favs, parts[0], null);
                if (fav == null) {
                    throw new StandInServer.Failure(404, "No such favourite place");
                }
                favs.remove(fav);
                return StandInServer.success("Removed from your favourite places");
            }
            int start = (int) number(parts[0]);
            int length = parts.length > 1 ? (int) number(parts[1]) : 10;
            String search = r.param("searchText") == null ? "" : r.param("searchText").toLowerCase(Locale.US);
            JsonArray page = new JsonArray();
            int seen = 0;
            for (JsonElement e : favs) {
                JsonObject fav = e.getAsJsonObject();
                if ((fav.get("favouriteNickname").getAsString() + " " + fav.get("favouriteAddress").getAsString())
                        .toLowerCase(Locale.US).contains(search) && seen++ >= start && page.size() < length) {
                    page.add(fav);
                }
            }
            return page;
        });
        server.on(AbstractApiModel.PASSENGER_LOCATION_UPDATE_URL, r -> {
            JsonObject user = r.requireUser();
            user.addProperty("latitude", number(r.param("latitude")));
            user.addProperty("longitude", number(r.param("longitude")));
            return StandInServer.success("Location updated");
        });
        server.on(AbstractApiModel.CREDIT_BALANCE_URL, r -> {
            JsonObject user = r.requireUser();
            JsonObject reply = new JsonObject();
            reply.addProperty("credit", credit(user));
            reply.addProperty("taxijetCredits", String.valueOf(credit(user)));
            reply.addProperty("referralCode", (string(user, "firstName") + user.get("userId").getAsString()).toUpperCase(Locale.US));
            JsonObject settings = server.data.getAsJsonObject("settings");
            if (settings.has("referralSenderBenefit")) {
                reply.add("senderBenefit", settings.get("referralSenderBenefit"));
                reply.add("receiverBenefit", settings.get("referralReceiverBenefit"));
            }
            return reply;
        });
    }

    private static Object book(StandInServer server, StandInServer.Request r) throws java.text.ParseException {
        JsonObject user = r.requireUser();
        JsonObject body = r.body;
        double sLat = number(r.param("sLatitude"));
        double sLng = number(r.param("sLongitude"));
        double dLat = number(r.param("dLatitude"));
        double dLng = number(r.param("dLongitude"));
        if (sLat == 0 || sLng == 0) {
            return business(400, "Please select a pickup location");
        }
        if (dLat == 0 || dLng == 0) {
            return business(400, "Please select a destination");
        }
        JsonObject outside = outsideArea(server, sLat, sLng);
        if (outside == null) {
            outside = outsideArea(server, dLat, dLng);
        }
        if (outside != null) {
            return outside;
        }
        if (unpaid(server, user) != null) {
            return business(202, "Please pay the fare of your last trip before booking a new one");
        }
        boolean later = "true".equals(r.param("isRideLater"));
        if (!later && current(server, user) != null) {
            return business(400, "You already have a booking in progress");
        }
        String carTypeId = r.param("carTypeId");
        server.carType(carTypeId);
        double km = StandInServer.km(sLat, sLng, dLat, dLng);
        int seats = Math.max(1, (int) number(r.param("rideShareNoOfPassenger")));
        double fare = server.fare(carTypeId, km, StandInServer.minutes(km)) * ("4".equals(carTypeId) ? seats : 1);
        String tourId = String.valueOf(server.ids.incrementAndGet());
        JsonObject tour = new JsonObject();
        tour.addProperty("tourId", tourId);
        tour.addProperty("userTourId", tourId);
        // A ride for later goes to a driver as "assigned", and stays "new" while no driver takes it.
        tour.addProperty("status", later ? "assigned" : "new");
        String when = later ? r.param("rideLaterPickupTimeLogs") : null;
        tour.addProperty("dateTime", when != null ? new SimpleDateFormat("M-d-yyyy H:m:s", Locale.US).parse(when).getTime()
                : System.currentTimeMillis());
        tour.addProperty("charges", String.valueOf(fare));
        tour.addProperty("total", fare);
        tour.addProperty("sourceAddress", r.param("sourceAddress"));
        tour.addProperty("destinationAddress", r.param("destinationAddress"));
        tour.addProperty("destinationLatitude", dLat);
        tour.addProperty("destinationLongitude", dLng);
        tour.addProperty("firstName", string(user, "firstName"));
        tour.addProperty("lastName", string(user, "lastName"));
        tour.addProperty("phone", string(user, "phoneNoCode") + string(user, "phoneNo"));
        tour.addProperty("photoUrl", string(user, "photoUrl"));
        tour.addProperty("isInvoice", false);
        tour.addProperty("passengerId", user.get("userId").getAsString());
        tour.addProperty("carTypeId", carTypeId);
        tour.addProperty("sLatitude", sLat);
        tour.addProperty("sLongitude", sLng);
        tour.addProperty("dLatitude", dLat);
        tour.addProperty("dLongitude", dLng);
        tour.addProperty("distance", km);
        tour.addProperty("rideLater", later);
        tour.addProperty("seats", seats);
        tour.addProperty("paymentType", body.has("paymentType") ? body.get("paymentType").getAsInt() : 1);
        server.tours.add(tour);
        if (server.offer(tour) == null) {
            tour.addProperty("status", later ? "new" : "expired");
        }
        JsonObject reply = StandInServer.success(later ? "Your ride is scheduled" : "Your request is sent to the nearest driver");
        reply.addProperty("tourId", tourId);
        return reply;
    }

    /**
     * The passenger's booking under way (a ride for later counts once its driver is on the way), or null. A booking
     * an operator or business owner made for a customer is not the booker's own.
     */
    static JsonObject current(StandInServer server, JsonObject user) {
        JsonObject found = null;
        for (JsonObject tour : server.tours) {
            String status = tour.get("status").getAsString();
            if (mine(tour, user) && !tour.has("adminId") && ACTIVE.contains(status)
                    && (!flag(tour, "rideLater") || status.equals("arrived & waiting") || status.equals("started"))) {
                found = tour;
            }
        }
        return found;
    }

    /**
     * The tour as the passenger's screens read it (DriverLocationModel and BookingStatusResponseModel): its
     * status and places, and its driver's position, car and contact. The same JSON goes with "PCB,".
     */
    static JsonObject state(StandInServer server, JsonObject tour) {
        JsonObject state = new JsonObject();
        state.addProperty("tourId", tour.get("tourId").getAsString());
        state.addProperty("status", tour.get("status").getAsString());
        state.addProperty("carTypeId", tour.get("carTypeId").getAsString());
        state.addProperty("paymentType", tour.has("paymentType") ? tour.get("paymentType").getAsInt() : 1);
        state.addProperty("slatitude", tour.get("sLatitude").getAsDouble());
        state.addProperty("slongitude", tour.get("sLongitude").getAsDouble());
        state.addProperty("dlatitude", tour.get("dLatitude").getAsDouble());
        state.addProperty("dlongitude", tour.get("dLongitude").getAsDouble());
        state.addProperty("isSurgePriceApplied", false);
        state.addProperty("surgePrice", 1.0);
        JsonObject driver = tour.has("driverId") && !"new".equals(tour.get("status").getAsString())
                ? server.findUser("userId", tour.get("driverId").getAsString()) : null;
        state.addProperty("latitude", driver != null && driver.has("latitude") ? driver.get("latitude").getAsDouble() : -1);
        state.addProperty("longitude", driver != null && driver.has("longitude") ? driver.get("longitude").getAsDouble() : -1);
        if (driver != null) {
            state.addProperty("firstName", string(driver, "firstName"));
            state.addProperty("fullName", (string(driver, "firstName") + " " + string(driver, "lastName")).trim());
            state.addProperty("dPhotoUrl", string(driver, "photoUrl"));
            state.addProperty("driverNumber", string(driver, "phoneNo"));
            state.addProperty("driverPhoneNumberCode", string(driver, "phoneNoCode"));
            state.addProperty("rating", driver.has("rating") ? driver.get("rating").getAsString() : "0");
            for (String car : new String[] {"carColor", "carPlateNo", "carYear", "modelName"}) {
                state.addProperty(car, string(driver, car));
            }
        }
        return state;
    }

    private static JsonObject own(StandInServer server, StandInServer.Request r) {
        JsonObject tour = server.tour(r.id());
        if (!mine(tour, r.requireUser())) {
            throw new StandInServer.Failure(403, "This trip is not yours");
        }
        return tour;
    }

    private static boolean mine(JsonObject tour, JsonObject user) {
        return user.get("userId").getAsString().equals(string(tour, "passengerId"));
    }

    /** The passenger's ended card trip that is not paid yet, or null. */
    private static JsonObject unpaid(StandInServer server, JsonObject user) {
        for (JsonObject tour : server.tours) {
            if (mine(tour, user) && "ended".equals(tour.get("status").getAsString())
                    && tour.has("paymentType") && tour.get("paymentType").getAsInt() == 2 && !flag(tour, "paid")) {
                return tour;
            }
        }
        return null;
    }

    /** The driver has come and waits: cancelling now costs the car type's cancellation charge. */
    private static double cancellationCharge(StandInServer server, JsonObject tour) {
        return "arrived & waiting".equals(tour.get("status").getAsString())
                ? server.carType(tour.get("carTypeId").getAsString()).get("cancellationCharge").getAsDouble() : 0;
    }

    private static double seatFare(StandInServer server, double sLat, double sLng, double dLat, double dLng) {
        double km = StandInServer.km(sLat, sLng, dLat, dLng);
        return server.fare("4", km, StandInServer.minutes(km));
    }

    private static JsonObject fareDetail(JsonObject type) {
        JsonObject fare = new JsonObject();
        fare.addProperty("carTypeId", type.get("carTypeId").getAsString());
        fare.add("initialFare", type.get("baseFare"));
        fare.add("minimumFare", type.get("minFare"));
        fare.add("perKmFare", type.get("perKm"));
        fare.add("perMinuteFare", type.get("perMin"));
        fare.addProperty("freeDistance", 0);
        fare.add("bookingFees", type.get("bookingFee"));
        fare.add("cancellationCharges", type.get("cancellationCharge"));
        fare.addProperty("discount", 0);
        return fare;
    }

    private static void addCard(JsonObject user, JsonObject reply) {
        JsonObject card = user.has("creditCardDetails") && user.get("creditCardDetails").isJsonObject()
                ? user.getAsJsonObject("creditCardDetails") : null;
        reply.addProperty("cardAvailable", card != null);
        if (card != null) {
            reply.addProperty("cardNumber", string(card, "cardNumber"));
            reply.addProperty("cardType", string(card, "cardType"));
        }
    }

    /** The card gateway's publishable key that the app hands to the card screen. */
    private static String pkKey(StandInServer server) {
        JsonObject settings = server.data.getAsJsonObject("settings");
        return settings.has("stripePublishableKey") ? settings.get("stripePublishableKey").getAsString() : "pk_test_standin";
    }

    /** LocationServiceModel's answer for a point outside the service area, or null inside it. */
    private static JsonObject outsideArea(StandInServer server, double lat, double lng) {
        for (JsonElement place : server.data.getAsJsonArray("places")) {
            JsonObject p = place.getAsJsonObject();
            if (StandInServer.km(lat, lng, p.get("lat").getAsDouble(), p.get("lng").getAsDouble()) <= SERVICE_KM) {
                return null;
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "Sorry, our service is not available in this area yet");
        return reply;
    }

    private static Object validate(StandInServer server, StandInServer.Request r, String end) {
        r.requireUser();
        JsonObject outside = outsideArea(server, number(r.param(end + "Latitude")), number(r.param(end + "Longitude")));
        return outside != null ? outside : StandInServer.success("This place is served");
    }

    private static JsonArray previous(StandInServer server, JsonObject user, String end, String name) {
        JsonArray list = new JsonArray();
        Set<String> seen = new HashSet<>();
        for (int i = server.tours.size() - 1; i >= 0 && list.size() < 10; i--) {
            JsonObject tour = server.tours.get(i);
            String address = string(tour, name + "Address");
            if (mine(tour, user) && !address.isEmpty() && seen.add(address)) {
                JsonObject row = new JsonObject();
                row.addProperty("sourceAddress", string(tour, "sourceAddress"));
                row.addProperty("sourceLatitude", tour.get("sLatitude").getAsDouble());
                row.addProperty("sourceLongitude", tour.get("sLongitude").getAsDouble());
                row.addProperty("destinationAddress", string(tour, "destinationAddress"));
                row.addProperty("destinationLatitude", tour.get("dLatitude").getAsDouble());
                row.addProperty("destinationLongitude", tour.get("dLongitude").getAsDouble());
                list.add(row);
            }
        }
        return list;
    }

    private static JsonArray favourites(JsonObject user) {
        if (!user.has("favouriteLocations")) {
            user.add("favouriteLocations", new JsonArray());
        }
        return user.getAsJsonArray("favouriteLocations");
    }

    private static JsonObject addFavourite(StandInServer server, JsonObject user, JsonObject body) {
        if (body == null || string(body, "favouriteAddress").isEmpty() || !body.has("favouriteLatitude")) {
            throw new StandInServer.Failure(400, "The place has no address");
        }
        JsonObject fav = new JsonObject();
        fav.addProperty("favouriteLocationsId", String.valueOf(server.ids.incrementAndGet()));
        fav.addProperty("favouriteAddress", string(body, "favouriteAddress"));
        String nickname = string(body, "favouriteNickname");
        fav.addProperty("favouriteNickname", nickname.isEmpty() ? string(body, "favouriteAddress") : nickname);
        fav.addProperty("favouriteLatitude", body.get("favouriteLatitude").getAsDouble());
        fav.addProperty("favouriteLongitude", body.get("favouriteLongitude").getAsDouble());
        favourites(user).add(fav);
        if (body.has("tourId") && !string(body, "tourId").isEmpty()) {
            for (JsonObject tour : server.tours) {
                if (tour.get("tourId").getAsString().equals(string(body, "tourId"))) {
                    tour.addProperty(flag(body, "isSource") ? "pickupFavouriteLocationsId" : "destinationFavouriteLocationsId",
                            fav.get("favouriteLocationsId").getAsString());
                }
            }
        }
        return fav;
    }

    private static JsonObject find(JsonArray favs, String id, String address) {
        for (JsonElement e : favs) {
            JsonObject fav = e.getAsJsonObject();
            if ((id != null && id.equals(string(fav, "favouriteLocationsId")))
                    || (address != null && address.equals(string(fav, "favouriteAddress")))) {
                return fav;
            }
        }
        return null;
    }

    static double credit(JsonObject user) {
        return user.has("credit") ? user.get("credit").getAsDouble() : 0;
    }

    private static JsonObject business(int status, String message) {
        return StandInServer.envelope("ERROR-BUSSINESS", status, message);
    }

    private static boolean flag(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() && json.get(name).getAsBoolean();
    }

    private static String string(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : "";
    }

    private static double number(String value) {
        try {
            return value == null || value.isEmpty() ? 0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
