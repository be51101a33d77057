/*
 * Part of the stand-in for the app's backend server (see StandInServer): accounts, sessions and the app
 * settings.
 */
package com.lanritro.standin;

import com.google.gson.JsonObject;
import com.lanritro.networking.AbstractApiModel;

import java.nio.charset.StandardCharsets;
import java.util.Random;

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
            // The code typed at sign-up is the inviter's; the user's own code is made from the name and id.
            user.add("inviterReferralCode", user.remove("referralCode"));
            // Without a card, sign-up sends an empty one: only a card with a number is on file.
            if (user.has("creditCardDetails") && !user.getAsJsonObject("creditCardDetails").has("cardNumber")) {
                user.remove("creditCardDetails");
            }
            user.addProperty("fullName", r.param("firstName") + " " + r.param("lastName"));
            user.addProperty("roleId", "5");
            user.addProperty("userRole", "passenger");
            user.addProperty("isVerified", false);
            user.addProperty("verificationCode", newCode());
            server.addUser(user);
            server.openSession(user);
            return reply(user);
        });
        server.on(AbstractApiModel.USER_IMAGE_UPLOAD, r -> {
            byte[] image = filePart(r.raw, "fileName");
            if (image == null || image.length == 0) {
                throw new StandInServer.Failure(400, "No image was sent");
            }
            String path = "/images/users/" + server.ids.incrementAndGet() + ".jpg";
            server.files.put(path, image);
            JsonObject reply = new JsonObject();
            reply.addProperty("profileImageURL", path);
            return reply;
        });
        server.under(AbstractApiModel.SERVER_BASE_PROJECT_NAME + "/images/", r -> {
            byte[] image = server.files.get("/images/" + r.tail);
            if (image == null) {
                throw new StandInServer.Failure(404, "No such image");
            }
            return image;
        });
        server.on(AbstractApiModel.GET_USER_DETAILS_URL, r -> reply(r.requireUser()));
        server.on(AbstractApiModel.NUMBER_VERIFICATION_URL, r -> {
            JsonObject user = r.requireUser();
            if (!user.has("verificationCode")
                    || !user.get("verificationCode").getAsString().equals(r.param("verificationCode"))) {
                throw new StandInServer.Failure(400, "The verification code is not valid");
            }
            user.remove("verificationCode");
            user.addProperty("isVerified", true);
            return StandInServer.success("Your phone number is verified");
        });
        server.on(AbstractApiModel.RESEND_VERIFICATION_CODE_URL, r -> {
            JsonObject user = r.requireUser();
            user.addProperty("verificationCode", newCode());
            return StandInServer.success("A new verification code has been sent to "
                    + user.get("phoneNoCode").getAsString() + user.get("phoneNo").getAsString());
        });
        String phonePath = AbstractApiModel.UPDATE_PHONE_NUMBER;
        server.on(phonePath.substring(0, phonePath.indexOf('?')), r -> {
            JsonObject user = r.requireUser();
            String phoneNo = r.param("phoneNo");
            if (phoneNo == null || phoneNo.length() < 7) {
                throw new StandInServer.Failure(400, "The phone number is not valid");
            }
            JsonObject holder = findByLogin(server, phoneNo, r.param("phoneNoCode"));
            if (holder != null && holder != user) {
                throw new StandInServer.Failure(400, "This phone number is already registered");
            }
            user.addProperty("phoneNo", phoneNo);
            user.addProperty("phoneNoCode", r.param("phoneNoCode"));
            user.addProperty("isVerified", false);
            user.addProperty("verificationCode", newCode());
            return StandInServer.success("Your phone number is updated; a verification code has been sent to "
                    + r.param("phoneNoCode") + phoneNo);
        });
        server.on(AbstractApiModel.FORGOT_PASSWORD_URL, r -> {
            JsonObject user = findByLogin(server, r.param("email"), r.param("phoneNoCode"));
            if (user == null || !user.get("roleId").getAsString().equalsIgnoreCase(String.valueOf(r.param("roleId")))) {
                throw new StandInServer.Failure(400, "No account is registered with " + r.param("email"));
            }
            return StandInServer.success("Instructions to reset your password have been sent to " + r.param("email"));
        });
        server.on(AbstractApiModel.LOGOUT_URL, r -> {
            String userId = r.requireUser().get("userId").getAsString();
            server.sessions.values().removeIf(userId::equals);
            return StandInServer.success("You are signed out");
        });
    }

    /** The user whose email, or phone number (with its code when one is given), is the login. */
    private static JsonObject findByLogin(StandInServer server, String login, String phoneNoCode) {
        JsonObject user = server.findUser("email", login);
        if (user == null && login != null) {
            for (JsonObject candidate : server.users) {
                if (candidate.has("phoneNo") && login.equals(candidate.get("phoneNo").getAsString())
                        && (phoneNoCode == null || phoneNoCode.isEmpty() || !candidate.has("phoneNoCode")
                        || phoneNoCode.equals(candidate.get("phoneNoCode").getAsString()))) {
                    user = candidate;
                }
            }
        }
        return user;
    }

    /** The code the SMS would carry. */
    private static String newCode() {
        return String.valueOf(1000 + new Random().nextInt(9000));
    }

    /** The bytes of the named file part of a multipart/form-data body. */
    private static byte[] filePart(byte[] raw, String name) {
        String body = new String(raw, StandardCharsets.ISO_8859_1);
        int eol = body.indexOf("\r\n");
        int at = body.indexOf("name=\"" + name + "\"");
        if (eol < 0 || at < 0) {
            return null;
        }
        String boundary = body.substring(0, eol);
        int start = body.indexOf("\r\n\r\n", at) + 4;
        int end = body.indexOf("\r\n" + boundary, start);
        return start < 4 || end < 0 ? null : body.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Logs in by email, or by phone number with its code, as the role that the request names. */
    private static JsonObject login(StandInServer server, StandInServer.Request r, String roleField) {
        JsonObject user = findByLogin(server, r.param("email"), r.param("phoneNoCode"));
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
