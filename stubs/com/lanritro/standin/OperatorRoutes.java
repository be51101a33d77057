/*
 * Part of the stand-in for the app's backend server (see StandInServer): the operator's and business owner's bookings and favourite drivers.
 */
package com.lanritro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanritro.networking.AbstractApiModel;

final class OperatorRoutes {

    private OperatorRoutes() {
    }

    static void register(StandInServer server) {
        server.on(AbstractApiModel.BOOK_A_CAR_OPERATOR_URL, r -> book(server, r));
        server.on(AbstractApiModel.MANUAL_BOOKING_URL, r -> book(server, r));
        server.on(AbstractApiModel.ADMIN_PLACE_URL, r -> {
            r.requireUser();
            return server.data.get("places");
        });
        server.under(AbstractApiModel.OPERATOR_HISTORY_URL, r -> {
            r.requireUser();
            String[] parts = r.id().split("/");
            int start = Integer.parseInt(parts[1]);
            int length = Integer.parseInt(parts[2]);
            JsonArray page = new JsonArray();
            int index = 0;
            for (int i = server.tours.size() - 1; i >= 0; i--) {
                JsonObject tour = server.tours.get(i);
                if (tour.has("adminId") && tour.get("adminId").getAsString().equals(parts[0])
                        && index++ >= start && page.size() < length) {
                    page.add(historyRow(server, tour));
                }
            }
            return page;
        });
        server.under(AbstractApiModel.FAV_DRIVER_LIST_URL, r -> {
            JsonObject user = r.requireUser();
            JsonArray drivers = new JsonArray();
            if (user.has("favouriteDrivers")) {
                for (JsonElement id : user.getAsJsonArray("favouriteDrivers")) {
                    JsonObject driver = server.findUser("userId", id.getAsString());
                    JsonObject row = new JsonObject();
                    row.addProperty("driverId", id.getAsString());
                    row.add("firstName", driver.get("firstName"));
                    row.add("lastName", driver.get("lastName"));
                    drivers.add(row);
                }
            }
            return drivers;
        });
    }

    /**
     * Books a ride now that the operator or business owner makes for a customer who has no account: the booker
     * stands as its passenger, though it is not the booker's current booking. It is offered as any booking, and
     * expires when no driver is free.
     */
    private static JsonObject book(StandInServer server, StandInServer.Request r) {
        JsonObject user = r.requireUser();
        double sLat = Double.parseDouble(r.param("sLatitude"));
        double sLng = Double.parseDouble(r.param("sLongitude"));
        double dLat = Double.parseDouble(r.param("dLatitude"));
        double dLng = Double.parseDouble(r.param("dLongitude"));
        double km = StandInServer.km(sLat, sLng, dLat, dLng);
        String carTypeId = r.param("carTypeId");
        String charges = r.param("charges") != null ? r.param("charges")
                : String.valueOf(server.fare(carTypeId, km, StandInServer.minutes(km)));
        String tourId = String.valueOf(server.ids.incrementAndGet());
        JsonObject tour = new JsonObject();
        tour.addProperty("tourId", tourId);
        tour.addProperty("userTourId", tourId);
        tour.addProperty("status", "new");
        tour.addProperty("dateTime", String.valueOf(System.currentTimeMillis()));
        tour.addProperty("charges", charges);
        tour.addProperty("total", Double.parseDouble(charges));
        tour.addProperty("sourceAddress", r.param("sourceAddress"));
        tour.addProperty("destinationAddress", r.param("destinationAddress"));
        tour.addProperty("destinationLatitude", dLat);
        tour.addProperty("destinationLongitude", dLng);
        tour.add("firstName", user.get("firstName"));
        tour.add("lastName", user.get("lastName"));
        tour.addProperty("phone", user.get("phoneNoCode").getAsString() + user.get("phoneNo").getAsString());
        tour.addProperty("passengerId", user.get("userId").getAsString());
        tour.addProperty("adminId", user.get("userId").getAsString());
        tour.addProperty("carTypeId", carTypeId);
        tour.addProperty("sLatitude", sLat);
        tour.addProperty("sLongitude", sLng);
        tour.addProperty("dLatitude", dLat);
        tour.addProperty("dLongitude", dLng);
        tour.addProperty("distance", km);
        tour.addProperty("rideLater", false);
        tour.addProperty("seats", r.param("rideShareNoOfPassenger") == null ? 1 : Integer.parseInt(r.param("rideShareNoOfPassenger")));
        server.tours.add(tour);
        if (server.offer(tour) == null) {
            tour.addProperty("status", "expired");
        }
        JsonObject reply = StandInServer.success("Your booking is made");
        reply.addProperty("tourId", tourId);
        return reply;
    }

    /** A tour as the booking history shows it: the name and photo are the driver's, once one has it. */
    private static JsonObject historyRow(StandInServer server, JsonObject tour) {
        JsonObject row = tour.deepCopy();
        JsonObject driver = tour.has("driverId") && !"new".equals(tour.get("status").getAsString())
                ? server.findUser("userId", tour.get("driverId").getAsString()) : null;
        row.addProperty("firstName", driver == null ? "" : driver.get("firstName").getAsString());
        row.addProperty("lastName", driver == null ? "" : driver.get("lastName").getAsString());
        row.addProperty("photoUrl", driver != null && driver.has("photoUrl") ? driver.get("photoUrl").getAsString() : "");
        row.addProperty("isInvoice", "ended".equals(tour.get("status").getAsString()));
        return row;
    }
}
