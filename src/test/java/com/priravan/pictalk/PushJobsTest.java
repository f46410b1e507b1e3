/*
 * Exercises the push paths against the test server. The first is a registration id obtained at the
 * login screen that must reach the server after login; the others are registration and
 * unregistration broadcasts while logged in, and push broadcasts with the log screen open and
 * closed. Broadcasts go to the app's own package with the receiver's action constants. Results are
 * read from the server's config, the stored session, the shared log data and the notification
 * manager shadow.
 */
package com.priravan.pictalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import com.google.android.gcm.GCMRegistrar;
import com.priravan.pictalk.activity.LogActivity;
import com.priravan.pictalk.activity.LoginActivity;
import com.priravan.pictalk.activity.SplashActivity;
import com.priravan.pictalk.common.SessionManager;
import com.priravan.pictalk.data.GlobalData;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The push jobs: the registration id reaching the server, a push received. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /**
     * Shared application object from TestServer, fetched again for each test in setUp.
     */
    GlobalData globalData;

    @Before
    public void setUp() {
        globalData = TestServer.app();
    }

    /**
     * Fetches the user's server config as raw text and rethrows checked exceptions unchecked, so
     * it can sit inside waitFor lambdas; the tests search the text for the regid field.
     */
    static String config(Map<String, String> u) {
        try {
            return TestServer.call("getconfig", "id", u.get("userno"), "userkey", u.get("userkey"), "ak", u.get("authkey"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The push id at login: the id issued when the login screen opens (before login) reaches the server once the user logs in. */
    @Test
    public void registrationIdReachesServerAfterLogin() throws Exception {
        Map<String, String> me = TestServer.user("pushlogin", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        // The id is read after the login screen opens and before login, and the login must carry
        // that same id to the server.
        String regid = GCMRegistrar.getRegistrationId(globalData);
        ((EditText) login.findViewById(R.id.email_edit)).setText("pushlogin");
        ((EditText) login.findViewById(R.id.pass_edit)).setText("secret1");
        login.findViewById(R.id.btn_start).performClick();
        // Waiting for the login screen to finish shows the login went through; only then is the
        // config polled.
        TestServer.waitFor(login::isFinishing);
        TestServer.waitFor(() -> config(me).contains("\"regid\":\"" + regid + "\""));
    }

    /** A push received: a push as the service sends it refreshes the open log and posts a notification that opens the log. */
    @Test
    public void pushRefreshesOpenLogAndItsNotificationOpensLog() throws Exception {
        Map<String, String> me = TestServer.user("pushme", "secret1"), bob = TestServer.user("pushbob", "secret1");
        TestServer.logIn(me);
        // With refresh set, the log screen loads from the server. The wait ends once the log data
        // exists and is empty, so any later entry can only come from the push.
        globalData.setmRefresh(true);
        Robolectric.buildActivity(LogActivity.class, new Intent()).setup();
        TestServer.waitFor(() -> globalData.getgLogsData() != null && globalData.getgLogsData().isEmpty());
        // The second user sends pushme a friend request on the server before the push arrives.
        TestServer.call("addfriend2", "id", bob.get("userno"), "userkey", bob.get("userkey"), "ak", bob.get("authkey"), "fname", "pushme");

        Application app = RuntimeEnvironment.getApplication();
        // A value of "4" with the sender's nick as title yields the friend-request notification
        // text checked below, and the refreshed log's first entry must name that sender.
        app.sendBroadcast(new Intent(GCMReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra("title", "pushbob").putExtra("value", "4"));
        TestServer.waitFor(() -> !globalData.getgLogsData().isEmpty());
        assertEquals("pushbob", globalData.getgLogsData().get(0).getSendNick());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.push_request_friend, "pushbob"), n.extras.getString(Notification.EXTRA_TEXT));
        // The notification opens the splash screen with refresh set, and the splash screen must
        // then forward to the log screen.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("refresh", false));

        Robolectric.buildActivity(SplashActivity.class, open).setup();
        TestServer.waitFor(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && LogActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    /** The receiver's registration paths while logged in: an id is sent and kept at once; an unregistration forgets it. */
    @Test
    public void registrationWhileLoggedInIsSentAndUnregistrationForgetsIt() throws Exception {
        Map<String, String> me = TestServer.user("pushreg", "secret1");
        // the session keeps the password, as a login on the login screen leaves it
        globalData.setPass("secret1");
        TestServer.logIn(me);
        Application app = RuntimeEnvironment.getApplication();
        // A registration broadcast while logged in sends the id to the server and stores it in the
        // session at once.
        app.sendBroadcast(new Intent(GCMReceiver.ACTION_REGISTRATION).setPackage(app.getPackageName()).putExtra("registration_id", "reg-1"));
        TestServer.waitFor(() -> config(me).contains("\"regid\":\"reg-1\""));
        assertEquals("reg-1", new SessionManager(app).getRegId());
        // No log line may contain the password, even though the registration ran with a session
        // that holds it.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("secret1")));
        // An unregistration naming the same id must clear the stored id.
        app.sendBroadcast(new Intent(GCMReceiver.ACTION_REGISTRATION).setPackage(app.getPackageName()).putExtra("unregistered", "reg-1"));
        TestServer.waitFor(() -> new SessionManager(app).getRegId() == null);
    }

    /** A push while the log screen is closed only notifies: the closed log is not refreshed. */
    @Test
    public void pushWithTheLogClosedOnlyNotifies() throws Exception {
        Map<String, String> me = TestServer.user("pushshut", "secret1"), bob = TestServer.user("pushshutbob", "secret1");
        TestServer.logIn(me);
        globalData.setmRefresh(true);
        ActivityController<LogActivity> log = Robolectric.buildActivity(LogActivity.class, new Intent()).setup();
        TestServer.waitFor(() -> globalData.getgLogsData() != null && globalData.getgLogsData().isEmpty());
        // The screen is finished before the controller's pause, stop and destroy, so it is fully
        // gone when the push arrives.
        log.get().finish();
        log.pause().stop().destroy();
        // The second user sends a real shot to me first, so a refresh, had one run, would put a
        // row in the log.
        TestServer.call("addshot2", "id", bob.get("userno"), "userkey", bob.get("userkey"), "ak", bob.get("authkey"), "filename", "demo_image.jpg", "flist", me.get("userno"));

        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(GCMReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra("title", "pushshutbob").putExtra("value", "2"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestServer.waitFor(() -> shadowOf(manager).size() == 1);
        // After the notification shows, the sleep and idle give any late refresh time to land
        // before the log is checked to be still empty.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(globalData.getgLogsData().isEmpty());
    }
}
