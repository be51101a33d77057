/*
 * Part of the stand-in for the app's backend server (see StandInServer): documents, contact details, notifications, push settings, device registration and the badge count.
 */
package com.lanritro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanritro.networking.AbstractApiModel;

final class InfoRoutes {
    private static final int PAGE_SIZE = 10;

    private InfoRoutes() {
    }

    static void register(StandInServer server) {
        document(server, AbstractApiModel.TERMS_CONDITION_URL, "termsConditions");
        document(server, AbstractApiModel.PRIVACY_POLICY_URL, "privacyPolicy");
        document(server, AbstractApiModel.ABOUT_US_URL, "aboutUs");
        document(server, AbstractApiModel.REFUND_POLICY_URL, "refundPolicy");
        server.on("contact-us.json", r -> server.data.get("contactUs"));

        server.on(AbstractApiModel.NOTIFICATION_HISTORY_URL, r -> {
            JsonArray inbox = inbox(r.requireUser());
            if ("DELETE".equals(r.method)) {
                for (JsonElement row : inbox) {
                    if (row.getAsJsonObject().get("apnsNotificationMessageId").getAsString().equals(r.param("apnsNotificationMessageId"))) {
                        inbox.remove(row);
                        return StandInServer.success("Notification deleted");
                    }
                }
                throw new StandInServer.Failure(404, "No such notification");
            }
            long afterTime = r.param("afterTime") == null ? 0 : Long.parseLong(r.param("afterTime"));
            int pageNo = r.param("pageNo") == null ? 1 : Integer.parseInt(r.param("pageNo"));
            JsonArray rows = new JsonArray();
            for (int i = inbox.size() - 1; i >= 0; i--) {
                if (inbox.get(i).getAsJsonObject().get("createdAt").getAsLong() > afterTime) {
                    rows.add(inbox.get(i));
                }
            }
            JsonObject page = page(r.user, rows, (pageNo - 1) * PAGE_SIZE, PAGE_SIZE);
            page.addProperty("totalPages", (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            return page;
        });
        server.under(AbstractApiModel.PAGINATION_NOTIFICATION_HISTORY_URL, r -> {
            String[] offsetLength = r.id().split("/");
            JsonArray inbox = inbox(r.requireUser());
            JsonArray rows = new JsonArray();
            for (int i = inbox.size() - 1; i >= 0; i--) {
                rows.add(inbox.get(i));
            }
            return page(r.user, rows, Integer.parseInt(offsetLength[0]), Integer.parseInt(offsetLength[1]));
        });
        server.on(AbstractApiModel.CLEAR_NOTIFICATIONS_URL, r -> {
            r.requireUser().add("notifications", new JsonArray());
            return StandInServer.success("All notifications are cleared");
        });
        server.on(AbstractApiModel.RESET_NOTIFICATION_COUNT_URL, r -> {
            for (JsonElement row : inbox(r.requireUser())) {
                row.getAsJsonObject().addProperty("read", true);
            }
            return StandInServer.success("Notification count reset");
        });
        server.on(AbstractApiModel.BADGE_COUNT_URL, r -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("badgeCount", unread(r.requireUser()));
            return reply;
        });

        server.under(AbstractApiModel.PUSH_NOTIFICATION_URL, r -> {
            JsonObject user = r.requireUser();
            String on = r.id();
            if (!on.equals("true") && !on.equals("false")) {
                throw new StandInServer.Failure(400, "Push notifications are either true or false");
            }
            user.addProperty("pushAlert", on);
            return StandInServer.success(on.equals("true") ? "Push notifications are on" : "Push notifications are off");
        });
        server.on(AbstractApiModel.CHANGE_PASSWORD_URL, r -> {
            JsonObject user = r.requireUser();
            if (!user.get("password").getAsString().equals(r.param("oldPassword"))) {
                throw new StandInServer.Failure(400, "The old password is not correct");
            }
            String newPassword = r.param("newPassword");
            if (newPassword == null || newPassword.isEmpty()) {
                throw new StandInServer.Failure(400, "The new password is required");
            }
            user.addProperty("password", newPassword);
            return StandInServer.success("Your password has been changed");
        });
        server.on(AbstractApiModel.DEVICE_REGISTRATION_URL, r -> {
            JsonObject user = r.requireUser();
            String token = r.param("deviceToken");
            if (token == null || token.isEmpty()) {
                throw new StandInServer.Failure(400, "The device token is required");
            }
            user.addProperty("deviceToken", token);
            user.addProperty("deviceUid", r.param("deviceUid"));
            user.addProperty("pushAlert", r.param("pushAlert"));
            return StandInServer.success("Device registered");
        });
    }

    private static void document(StandInServer server, String path, String field) {
        server.on(path, r -> {
            JsonObject documents = server.data.getAsJsonObject("documents");
            if (!documents.has(field)) {
                throw new StandInServer.Failure(404, "This page is not available");
            }
            JsonObject reply = new JsonObject();
            reply.add(field, documents.get(field));
            return reply;
        });
    }

    private static JsonArray inbox(JsonObject user) {
        if (!user.has("notifications")) {
            user.add("notifications", new JsonArray());
        }
        return user.getAsJsonArray("notifications");
    }

    private static int unread(JsonObject user) {
        int count = 0;
        for (JsonElement row : inbox(user)) {
            if (!row.getAsJsonObject().get("read").getAsBoolean()) {
                count++;
            }
        }
        return count;
    }

    /** NotificationHistoryModel: the rows from offset, at most length of them, and the unread count. */
    private static JsonObject page(JsonObject user, JsonArray rows, int offset, int length) {
        JsonArray list = new JsonArray();
        for (int i = Math.max(offset, 0); i < rows.size() && list.size() < length; i++) {
            JsonObject row = rows.get(i).getAsJsonObject().deepCopy();
            row.remove("read");
            list.add(row);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("badgeCount", unread(user));
        reply.add("notificationMap", list);
        return reply;
    }
}
