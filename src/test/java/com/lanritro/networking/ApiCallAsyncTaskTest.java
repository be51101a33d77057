/*
 * Exercises the app's networking and local storage under Robolectric. One test sends a login
 * through ApiCallAsyncTask to the server from TestSupport and parses each reply with
 * ResponseParser. The other writes a notification row to the database, reads it back and deletes
 * it. The login helper runs the task and blocks until its callback has stored the raw reply
 * string.
 */
package com.lanritro.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lanritro.TestSupport;
import com.lanritro.model.LoginRequestModel;
import com.lanritro.model.NotificationModel;
import com.lanritro.model.UserModel;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiCallAsyncTaskTest {

    private String login(Activity activity, String password) {
        LoginRequestModel request = new LoginRequestModel();
        request.setEmail("driver@example.com");
        request.setPassword(password);
        request.setRoleId("6");
        AtomicReference<String> result = new AtomicReference<>();
        // The callback is result::set, so the reply lands in the AtomicReference from whichever
        // thread the task calls back on.
        ApiCallAsyncTask task = AsyncTaskForRequest.getLoginApiTask(request, activity, result::set);
        task.execute(task);
        // Returns only once a non-null string has been delivered, so the caller always gets the
        // raw reply text to hand to the parser.
        TestSupport.waitFor("the login reply", () -> result.get() != null);
        return result.get();
    }

    @Test
    public void loginRequestReachesTheServerAndParsesIntoTheUser() {
        // Called before the activity and task are built, so the server is up when the first
        // request is sent.
        TestSupport.server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResponseParser parser = new ResponseParser(activity);

        UserModel user = parser.getUserModel(login(activity, "driver123"));
        assertEquals("Daudi", user.getFirstName());
        // The parsed session key must be one the server recorded, which ties the parsed user to a
        // real server-side session.
        assertTrue(TestSupport.server().sessions.containsKey(user.getApiSessionKey()));

        String refused = login(activity, "wrong");
        // With the wrong password, the same parser gives no user, and the error model carries the
        // refusal as its first message.
        assertNull(parser.getUserModel(refused));
        assertEquals("Invalid login details", parser.getErrorModel(refused).getMessages()[0]);
    }

    @Test
    public void notificationRowsAreWrittenAndReadBackThroughTheDatabase() {
        // The activity is built but not kept, because the NotificationModel calls below are all
        // static.
        Robolectric.buildActivity(Activity.class).setup();
        NotificationModel row = new NotificationModel();
        row.setNotificationMessageId("m1");
        row.setMessage("Your driver is on the way");
        row.setCreatedAt(1700000000000L);
        ArrayList<NotificationModel> rows = new ArrayList<>();
        rows.add(row);
        assertTrue(NotificationModel.insertNotificationData(rows));
        assertEquals("Your driver is on the way", NotificationModel.getNotificationList().get(0).getMessage());
        // With one row stored, the last created time is that row's createdAt, 1700000000000.
        assertEquals(1700000000000L, NotificationModel.getLastCreatedTime());
        NotificationModel.deleteNotification("m1");
        // After deleting m1, the list may come back as null or as empty, and both are accepted.
        assertTrue(NotificationModel.getNotificationList() == null || NotificationModel.getNotificationList().isEmpty());
    }
}
