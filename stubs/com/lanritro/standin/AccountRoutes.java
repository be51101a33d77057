/*
 * Part of the stand-in for the app's backend server (see StandInServer): accounts, sessions and the app
 * settings.
 */
package com.lanritro.standin;

import com.google.gson.JsonObject;
import com.lanritro.networking.AbstractApiModel;

final class AccountRoutes {

    private AccountRoutes() {
    }

    static void register(StandInServer server) {
        server.on(AbstractApiModel.APP_SETTINGS_URL, r -> server.data.get("settings"));
        server.on(AbstractApiModel.LOGIN_URL, r -> login(server, r, "roleId"));
        server.on(AbstractApiModel.LOGIN_URL_OPERATOR, r -> login(server, r, "userRole"));
        server.on(AbstractApiModel.SIGNUP_URL, r -> {
            JsonObject body = r.body;
            String email = r.param("email");
            if (email == null || email.isEmpty() || r.param("password") == null) {
                throw new StandInServer.Failure(400, "Email and password are required");
            }
            if (server.findUser("email", email) != null) {
                throw new StandInServer.Failure(400, "This email is already registered");
            }
            JsonObject user = body.deepCopy();
            user.addProperty("roleId", "5");
            user.addProperty("userRole", "passenger");
            user.addProperty("isVerified", false);
            server.addUser(user);
            server.openSession(user);
            return reply(user);
        });
    }

    /** Logs in by email, or by phone number with its code, as the role that the request names. */
    private static JsonObject login(StandInServer server, StandInServer.Request r, String roleField) {
        String login = r.param("email");
        JsonObject user = server.findUser("email", login);
        if (user == null && login != null) {
            for (JsonObject candidate : server.users) {
                if (candidate.has("phoneNo") && login.equals(candidate.get("phoneNo").getAsString())
                        && (r.param("phoneNoCode") == null || !candidate.has("phoneNoCode")
                        || r.param("phoneNoCode").equals(candidate.get("phoneNoCode").getAsString()))) {
                    user = candidate;
                }
            }
        }
        if (user == null || !user.get("password").getAsString().equals(r.param("password"))
                || !user.get(roleField).getAsString().equalsIgnoreCase(String.valueOf(r.param("roleId")))) {
            throw new StandInServer.Failure(400, "Invalid login details");
        }
        server.openSession(user);
        return reply(user);
    }

    /** The user as the app reads it: no password. */
    static JsonObject reply(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        copy.remove("verificationCode");
        return copy;
    }
}
