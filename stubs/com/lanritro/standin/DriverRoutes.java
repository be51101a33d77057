/*
 * Part of the stand-in for the app's backend server (see StandInServer): the driver's duty, jobs, share rides, history, dashboard and profile.
 */
package com.lanritro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanritro.networking.AbstractApiModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

final class DriverRoutes {

    private static final List<String> UNDER_WAY = Arrays.asList("new", "accepted", "arrived & waiting", "started");

    private DriverRoutes() {
    }

    static void register(StandInServer server) {
        server.offerMessage = tour -> tour.has("rideLater") && tour.get("rideLater").getAsBoolean()
                ? "RLNJ," + server.gson.toJson(tour) : isShare(tour)
                ? "RSNJ," + server.gson.toJson(shareView(server, tour)) : "NGB," + server.gson.toJson(tour);
        BiPredicate<JsonObject, JsonObject> ofCarType = server.takes;
        server.takes = (driver, tour) -> !isShare(tour) ? ofCarType.test(driver, tour)
                : driver.has("isRideShareService") && driver.get("isRideShareService").getAsBoolean()
                && server.tours.stream().noneMatch(t -> ofDriver(t, driver) && !isShare(t) && UNDER_WAY.contains(status(t)));
        server.under(AbstractApiModel.DRIVER_DUTY_STATUS, r -> {
            JsonObject driver = r.requireUser();
            boolean onDuty = flag(r);
            if (!onDuty && server.busy(driver)) {
                throw new StandInServer.Failure(400, "Please finish your current job before going off duty");
            }
            driver.addProperty("onDuty", onDuty);
            return StandInServer.success(onDuty ? "You are on duty" : "You are off duty");
        });
        server.on(AbstractApiModel.DRIVER_LOCATION_UPDATE_URL, r -> {
            JsonObject driver = r.requireUser();
            driver.addProperty("latitude", Double.parseDouble(r.param("latitude")));
            driver.addProperty("longitude", Double.parseDouble(r.param("longitude")));
            server.moved(driver);
            return StandInServer.success("Location updated");
        });
        server.on(AbstractApiModel.CURRENT_JOBS_URL, r -> {
            JsonObject driver = r.requireUser();
            for (JsonObject tour : server.tours) {
                if (ofDriver(tour, driver) && !isShare(tour) && UNDER_WAY.contains(status(tour))) {
                    return tour;
                }
            }
            return StandInServer.success("You have no current job");
        });
        server.under(AbstractApiModel.ACKNOWLEDGE_TOUR_URL, r -> {
            acknowledge(own(server, r));
            return StandInServer.success("Job received");
        });
        server.under(AbstractApiModel.ACCEPT_TOUR_URL, r -> {
            if (server.busy(r.requireUser())) {
                throw new StandInServer.Failure(400, "You already have a job under way");
            }
            move(server, own(server, r), "accepted", "new");
            return StandInServer.success("Job accepted");
        });
        server.under(AbstractApiModel.WAITING_TOUR_URL, r -> {
            move(server, own(server, r), "arrived & waiting", "accepted");
            return StandInServer.success("The passenger has been told you are waiting");
        });
        server.under(AbstractApiModel.START_TOUR_URL, r -> {
            JsonObject tour = own(server, r);
            move(server, tour, "started", "arrived & waiting");
            tour.addProperty("startTime", System.currentTimeMillis());
            return StandInServer.success("Trip started");
        });
        server.under(AbstractApiModel.CANCEL_TOUR_URL, r -> {
            move(server, own(server, r), "cancelled by driver", "new", "accepted", "arrived & waiting");
            return StandInServer.success("Job cancelled");
        });
        server.under(AbstractApiModel.CANCEL_TRIP_DRIVER_URL, r -> {
            move(server, own(server, r), "cancelled by driver", "new", "assigned", "accepted", "arrived & waiting");
            return StandInServer.success("Trip cancelled");
        });
        server.under(AbstractApiModel.PASSENGER_UNAVAILABLE_URL, r -> {
            move(server, own(server, r), "passenger unavailable", "arrived & waiting");
            return StandInServer.success("The passenger has been marked unavailable");
        });
        server.on(AbstractApiModel.END_TOUR_URL, r -> {
            r.requireUser();
            JsonObject tour = server.tour(r.param("tourId"));
            own(server, r, tour);
            move(server, tour, "ended", "started");
            double km = tour.get("distance").getAsDouble();
            double minutes = StandInServer.minutes(km);
            double fare = fare(server, tour, km);
            tour.addProperty("minutes", minutes);
            tour.addProperty("total", fare);
            tour.addProperty("charges", String.valueOf(fare));
            tour.addProperty("isInvoice", true);
            tour.addProperty("endTime", System.currentTimeMillis());
            JsonObject reply = StandInServer.success("Please collect " + currency(server) + " " + fare + " in cash");
            reply.addProperty("message", "Please collect " + currency(server) + " " + fare + " in cash");
            reply.addProperty("paymentStatusCode", 201);
            reply.addProperty("invoiceTotal", fare);
            reply.addProperty("total", fare);
            reply.addProperty("amountToCollect", fare);
            reply.addProperty("finalAmountCollected", fare);
            reply.addProperty("totalCurrentRideShareTours", isShare(tour) ? shareTours(server, r.user).size() : 0);
            return reply;
        });
        server.under(AbstractApiModel.GET_TRIP_INVOICE_URL, r -> invoice(server, r));
        server.on(AbstractApiModel.DRIVER_RATING_URL, r -> {
            JsonObject tour = server.tour(r.param("tripId"));
            own(server, r, tour);
            if (!"ended".equals(status(tour))) {
                throw new StandInServer.Failure(400, "Only an ended trip can be rated");
            }
            tour.addProperty("passengerRatings", Float.parseFloat(r.param("rate")));
            tour.addProperty("passengerComments", r.param("note"));
            tour.addProperty("isPassengerRated", true);
            return StandInServer.success("Thank you for rating the passenger");
        });
        server.under(AbstractApiModel.USER_DRIVER_HISTORY_URL, r -> page(r, history(server, r.requireUser(), false)));
        server.under(AbstractApiModel.ADVANCE_BOOKING_HISTORY_URL, r -> "6".equals(r.requireUser().get("roleId").getAsString())
                ? page(r, history(server, r.user, true)) : PassengerRoutes.rideLater(server, r));
        server.on(AbstractApiModel.DASHBOARD_SUMMARY_URL, r -> dashboard(server, r));
        server.under(AbstractApiModel.SHARE_RIDES_REQUEST_TOGGLE_URL, r -> {
            boolean on = flag(r);
            r.requireUser().addProperty("isRideShareService", on);
            return StandInServer.success(on ? "You will get share ride requests" : "You will not get share ride requests");
        });
        server.on(AbstractApiModel.UPDATE_DRIVER_DETAILS_URL, r -> {
            JsonObject driver = r.requireUser();
            JsonObject other = server.findUser("email", r.param("email"));
            if (r.param("firstName") == null || r.param("firstName").isEmpty() || other != null && other != driver) {
                throw new StandInServer.Failure(400, other != null ? "This email is already registered" : "First name is required");
            }
            for (String field : new String[]{"firstName", "lastName", "fullName", "email"}) {
                if (r.param(field) != null) {
                    driver.addProperty(field, r.param(field));
                }
            }
            return StandInServer.success("Your profile has been updated");
        });
        server.on(AbstractApiModel.SHARE_RIDES_CURRENT_JOBS_URL, r -> {
            List<JsonObject> tours = shareTours(server, r.requireUser());
            return tours.isEmpty() ? StandInServer.success("You have no share ride job") : shareView(server, tours.get(0));
        });
        server.under(AbstractApiModel.GET_SHARE_RIDES_DETAILS_URL, r -> shareReply(server, r, null));
        server.under(AbstractApiModel.SHARE_RIDES_ACKNOWLEDGE_TOUR_URL, r -> {
            acknowledge(own(server, r));
            return shareReply(server, r, "Job received");
        });
        server.under(AbstractApiModel.SHARE_RIDES_ACCEPT_TOUR_URL, r -> {
            move(server, own(server, r), "accepted", "new");
            return shareReply(server, r, "Job accepted");
        });
        server.under(AbstractApiModel.SHARE_RIDES_WAITING_TOUR_URL, r -> {
            move(server, own(server, r), "arrived & waiting", "accepted");
            return shareReply(server, r, "The passenger has been told you are waiting");
        });
        server.under(AbstractApiModel.SHARE_RIDES_START_TOUR_URL, r -> {
            move(server, own(server, r), "started", "arrived & waiting");
            return shareReply(server, r, "Trip started");
        });
        server.under(AbstractApiModel.SHARE_RIDES_CANCEL_TOUR_URL, r -> {
            move(server, own(server, r), "cancelled by driver", "new", "accepted", "arrived & waiting");
            return shareReply(server, r, "Job cancelled");
        });
        server.under(AbstractApiModel.SHARE_RIDES_PASSENGER_UNAVAILABLE_URL, r -> {
            move(server, own(server, r), "passenger unavailable", "arrived & waiting");
            return shareReply(server, r, "The passenger has been marked unavailable");
        });
    }

    private static boolean flag(StandInServer.Request r) {
        if (!r.id().equals("true") && !r.id().equals("false")) {
            throw new StandInServer.Failure(400, "Status must be true or false");
        }
        return Boolean.parseBoolean(r.id());
    }

    private static String status(JsonObject tour) {
        return tour.get("status").getAsString();
    }

    /** A share ride is booked as car type "4" ("Share"), with its seats. */
    private static boolean isShare(JsonObject tour) {
        return "4".equals(tour.get("carTypeId").getAsString());
    }

    private static double fare(StandInServer server, JsonObject tour, double km) {
        int seats = isShare(tour) && tour.has("seats") ? tour.get("seats").getAsInt() : 1;
        return server.fare(tour.get("carTypeId").getAsString(), km, StandInServer.minutes(km)) * seats;
    }

    private static boolean ofDriver(JsonObject tour, JsonObject driver) {
        return tour.has("driverId") && tour.get("driverId").getAsString().equals(driver.get("userId").getAsString());
    }

    /** The tour that the request's tail names, if it is the user's. */
    private static JsonObject own(StandInServer server, StandInServer.Request r) {
        JsonObject tour = server.tour(r.id());
        own(server, r, tour);
        return tour;
    }

    private static void own(StandInServer server, StandInServer.Request r, JsonObject tour) {
        if (!ofDriver(tour, r.requireUser())) {
            throw new StandInServer.Failure(403, "This job is not yours");
        }
    }

    private static void acknowledge(JsonObject tour) {
        if (!status(tour).equals("new") && !status(tour).equals("accepted")) {
            throw new StandInServer.Failure(400, "This job is " + status(tour));
        }
        tour.addProperty("isAcknowledged", true);
    }

    /** Moves the tour on from one of the given statuses and tells the passenger over the socket. */
    private static void move(StandInServer server, JsonObject tour, String to, String... from) {
        if (!Arrays.asList(from).contains(status(tour))) {
            throw new StandInServer.Failure(400, "This job is " + status(tour));
        }
        tour.addProperty("status", to);
        JsonObject booking = TourRoutes.state(server, tour);
        if (tour.has("passengerId")) {
            server.socket.send(tour.get("passengerId").getAsString(), "PCB," + server.gson.toJson(booking));
        }
    }

    private static String currency(StandInServer server) {
        return server.data.getAsJsonObject("settings").get("currencySymbol").getAsString();
    }

    /** The invoice of an ended tour (TripInvoiceModel), for its driver or its passenger. */
    private static JsonObject invoice(StandInServer server, StandInServer.Request r) {
        JsonObject user = r.requireUser();
        JsonObject tour = server.tour(r.id());
        String userId = user.get("userId").getAsString();
        if (!ofDriver(tour, user) && !(tour.has("passengerId") && tour.get("passengerId").getAsString().equals(userId))) {
            throw new StandInServer.Failure(403, "This trip is not yours");
        }
        if (!tour.has("total")) {
            throw new StandInServer.Failure(400, "This trip has no invoice yet");
        }
        JsonObject type = server.carType(tour.get("carTypeId").getAsString());
        double km = tour.get("distance").getAsDouble();
        double minutes = tour.get("minutes").getAsDouble();
        double total = tour.get("total").getAsDouble();
        JsonObject invoice = new JsonObject();
        for (String field : new String[]{"tourId", "userTourId", "status", "driverId", "carTypeId", "sourceAddress",
                "destinationAddress", "destinationLatitude", "destinationLongitude", "passengerRatings",
                "passengerComments", "isPassengerRated"}) {
            if (tour.has(field)) {
                invoice.add(field, tour.get(field));
            }
        }
        invoice.addProperty("dateTime", tour.get("dateTime").getAsLong());
        invoice.add("sourceLatitude", tour.get("sLatitude"));
        invoice.add("sourceLongitude", tour.get("sLongitude"));
        invoice.addProperty("pFirstName", tour.has("firstName") ? tour.get("firstName").getAsString() : "");
        invoice.addProperty("pLastName", tour.has("lastName") ? tour.get("lastName").getAsString() : "");
        JsonObject driver = server.findUser("userId", tour.get("driverId").getAsString());
        invoice.add("firstName", driver.get("firstName"));
        invoice.addProperty("isRideShareTour", isShare(tour));
        if (isShare(tour) && tour.has("seats")) {
            invoice.addProperty("rideShareNoOfPassenger", tour.get("seats").getAsString());
        }
        invoice.addProperty("distance", String.format(java.util.Locale.US, "%.2f", km));
        invoice.addProperty("duration", minutes * 60000);
        invoice.addProperty("initialFare", type.get("baseFare").getAsDouble());
        invoice.addProperty("minimumFare", type.get("minFare").getAsDouble());
        invoice.addProperty("distanceFare", km * type.get("perKm").getAsDouble());
        invoice.addProperty("timeFare", minutes * type.get("perMin").getAsDouble());
        invoice.addProperty("subTotal", total);
        invoice.addProperty("total", total);
        invoice.addProperty("driverAmount", total);
        invoice.addProperty("finalAmountCollected", total);
        invoice.addProperty("isCard", false);
        invoice.addProperty("isPaymentPaid", true);
        invoice.addProperty("paymentStatus", "Paid in cash");
        return invoice;
    }

    /** The driver's tours, newest first: the ride-later ones, or the rest. */
    private static List<JsonObject> history(StandInServer server, JsonObject driver, boolean rideLater) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject tour : server.tours) {
            boolean later = tour.has("rideLater") && tour.get("rideLater").getAsBoolean();
            if (ofDriver(tour, driver) && later == rideLater) {
                rows.add(0, tour);
            }
        }
        return rows;
    }

    /** Rows start .. start+9 of the list; the tail is "start/10.json". */
    private static JsonObject page(StandInServer.Request r, List<JsonObject> rows) {
        int start = Integer.parseInt(r.tail.split("/")[0]);
        JsonArray list = new JsonArray();
        for (int i = start; i < Math.min(rows.size(), start + 10); i++) {
            list.add(rows.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.add("tourList", list);
        return reply;
    }

    /** The driver's ended tours of the year, summed per DAY, WEEK or MONTH, newest first. */
    private static JsonObject dashboard(StandInServer server, StandInServer.Request r) {
        JsonObject driver = r.requireUser();
        String type = r.param("summaryType");
        int field = "DAY".equals(type) ? Calendar.DAY_OF_YEAR : "WEEK".equals(type) ? Calendar.WEEK_OF_YEAR
                : "MONTH".equals(type) ? Calendar.MONTH : -1;
        if (field < 0) {
            throw new StandInServer.Failure(400, "summaryType must be DAY, WEEK or MONTH");
        }
        Map<Long, double[]> periods = new LinkedHashMap<>();
        for (JsonObject tour : history(server, driver, false)) {
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(tour.get("dateTime").getAsLong());
            if (!"ended".equals(status(tour)) || day.get(Calendar.YEAR) != Integer.parseInt(r.param("year"))) {
                continue;
            }
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            if (field == Calendar.WEEK_OF_YEAR) {
                day.set(Calendar.DAY_OF_WEEK, day.getFirstDayOfWeek());
            } else if (field == Calendar.MONTH) {
                day.set(Calendar.DAY_OF_MONTH, 1);
            }
            double[] sums = periods.computeIfAbsent(day.getTimeInMillis(), k -> new double[4]);
            sums[0]++;
            sums[1] += tour.get("total").getAsDouble();
            if (tour.has("passengerRatings")) {
                sums[2] += tour.get("passengerRatings").getAsDouble();
                sums[3]++;
            }
        }
        int offset = Integer.parseInt(r.param("offset"));
        int length = Integer.parseInt(r.param("length"));
        JsonArray rows = new JsonArray();
        int i = 0;
        for (Map.Entry<Long, double[]> period : periods.entrySet()) {
            if (i++ < offset || rows.size() >= length) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("date", period.getKey());
            row.addProperty("tripCount", (int) period.getValue()[0]);
            row.addProperty("totalEarning", period.getValue()[1]);
            row.addProperty("avgRating", period.getValue()[3] == 0 ? 0 : period.getValue()[2] / period.getValue()[3]);
            rows.add(row);
        }
        JsonObject reply = new JsonObject();
        reply.add("dashboardSummary", rows);
        return reply;
    }

    /** The driver's share-ride tours under way. */
    private static List<JsonObject> shareTours(StandInServer server, JsonObject driver) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject tour : server.tours) {
            if (ofDriver(tour, driver) && isShare(tour) && UNDER_WAY.contains(status(tour))) {
                rows.add(tour);
            }
        }
        return rows;
    }

    /** A share-ride tour as ShareRideTourModel reads it; an offer not yet taken is "assigned". */
    private static JsonObject shareView(StandInServer server, JsonObject tour) {
        JsonObject view = new JsonObject();
        for (String field : new String[]{"tourId", "userTourId", "dateTime", "sourceAddress", "destinationAddress",
                "destinationLatitude", "destinationLongitude", "firstName", "isAcknowledged"}) {
            if (tour.has(field)) {
                view.add(field, tour.get(field));
            }
        }
        view.addProperty("status", status(tour).equals("new") ? "assigned" : status(tour));
        view.addProperty("rideShareNoOfPassenger", tour.has("seats") ? tour.get("seats").getAsString() : "1");
        view.add("sourceLatitude", tour.get("sLatitude"));
        view.add("sourceLongitude", tour.get("sLongitude"));
        view.addProperty("passengerName", (tour.has("firstName") ? tour.get("firstName").getAsString() : "")
                + (tour.has("lastName") ? " " + tour.get("lastName").getAsString() : ""));
        if (tour.has("passengerId")) {
            JsonObject passenger = server.findUser("userId", tour.get("passengerId").getAsString());
            if (passenger != null) {
                view.add("passengerPhone", passenger.get("phoneNo"));
                view.add("passengerPhoneCode", passenger.get("phoneNoCode"));
                view.add("passengerPhotoUrl", passenger.get("photoUrl"));
            }
        }
        double km = tour.get("distance").getAsDouble();
        view.addProperty("charges", fare(server, tour, km));
        view.addProperty("jobExpireTime", 30);
        return view;
    }

    /** The driver's share-ride tours (ShareRideTourResponseModel): a page of them, or all after an action that gives the message. */
    private static JsonObject shareReply(StandInServer server, StandInServer.Request r, String message) {
        List<JsonObject> tours = shareTours(server, r.requireUser());
        int start = message == null ? Integer.parseInt(r.tail.split("/")[0]) : 0;
        JsonArray list = new JsonArray();
        for (int i = start; i < Math.min(tours.size(), start + 10); i++) {
            list.add(shareView(server, tours.get(i)));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("type", "SUCCESS");
        if (message != null) {
            reply.addProperty("message", message);
        }
        reply.add("currentTours", list);
        return reply;
    }
}
