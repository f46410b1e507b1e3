/*
 * Lets the tests reach the replacement server and set the app up against it. start() fixes the
 * server's URLs in system properties, and app() and call() run it before anything talks to the
 * server. user() creates accounts by posting forms through call() and reading the login reply.
 * logIn() copies those keys into GlobalData and the session, while signIn() and open() drive the
 * real screens and follow the intents they start. waitFor() is how the helpers and tests let
 * asynchronous work finish.
 */
package com.priravan.pictalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import com.priravan.pictalk.activity.LoginActivity;
import com.priravan.pictalk.activity.PaintActivity;
import com.priravan.pictalk.common.DataEncryptor;
import com.priravan.pictalk.common.SessionManager;
import com.priravan.pictalk.data.GlobalData;
import com.priravan.pictalk.db.THSQLiteOpenHelper;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The tests' shared helper: the replacement server (stubs/server), one per JVM; users made on it; the app logged in. */
public final class TestServer {

    /**
     * Starts the server once per JVM unless pictalk.server is set, and points pictalk.server and
     * pictalk.fileserver at it; returns pictalk.server. Call it before ServerData is first used.
     * Each Robolectric sandbox has its own copy of this class, so the check is on the property, and
     * the server is loaded by the system class loader, outside the sandbox.
     */
    public static synchronized String start() {
        if (System.getProperty("pictalk.server") == null) {
            try {
                Class<?> c = ClassLoader.getSystemClassLoader().loadClass("pictalk.server.PicTalkServer");
                Object server = c.getMethod("start", int.class).invoke(null, 0);
                // The file URL is set first and pictalk.server last, so the property that marks a
                // running server appears only once both are known; if a call fails in between, the
                // next start() tries again.
                System.setProperty("pictalk.fileserver", (String) c.getMethod("fileUrl").invoke(server));
                System.setProperty("pictalk.server", (String) c.getMethod("baseUrl").invoke(server));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return System.getProperty("pictalk.server");
    }

    /** The app with the server started and its local log database open, as the splash leaves it. */
    public static GlobalData app() {
        start();
        // Robolectric builds the application class named in the app's manifest, and this cast
        // needs that class to be GlobalData.
        GlobalData globalData = (GlobalData) RuntimeEnvironment.getApplication();
        globalData.setLogSQLiteHelper(new THSQLiteOpenHelper(globalData));
        return globalData;
    }

    /** Joins and logs in a user as the app does (em = nick, pass = SHA-1 hex); returns userno, userkey, authkey and nick. */
    public static Map<String, String> user(String nick, String password) throws Exception {
        // The same hash is used for joining and for logging in, so both requests carry the same
        // password.
        String pass = sha1(password);
        // The join reply is not read; only the login below has to succeed.
        call("adduser2", "em", nick, "pass", pass, "nick", nick);
        // Picks the three fields out of the login JSON by pattern and ignores all others:
        // {"userno":"12","userkey":"k","authkey":"a"} yields userno=12, userkey=k and authkey=a.
        Matcher m = Pattern.compile("\"(userno|userkey|authkey)\":\"([^\"]*)\"").matcher(call("login2", "em", nick, "pass", pass));
        Map<String, String> user = new HashMap<>();
        while (m.find())
            user.put(m.group(1), m.group(2));
        // A repeated key overwrites the earlier value, so any size other than 3 means a field was
        // missing.
        if (user.size() != 3)
            throw new IllegalStateException("login failed for " + nick);
        user.put("nick", nick);
        return user;
    }

    /** Logs the app in as user (from user()), as LoginAsync does: GlobalData's creds, then the session. */
    public static GlobalData logIn(Map<String, String> user) {
        GlobalData globalData = (GlobalData) RuntimeEnvironment.getApplication();
        globalData.setUserNo(user.get("userno"));
        globalData.setUserKey(user.get("userkey"));
        globalData.setAk(user.get("authkey"));
        globalData.setNick(user.get("nick"));
        // Made after the fields above, because the session is created from globalData.
        new SessionManager(globalData).createLoginSession(globalData);
        return globalData;
    }

    /** Signs in on the login screen as a user does and opens the home screen that the sign-in leads to. */
    public static PaintActivity signIn(String nick, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email_edit)).setText(nick);
        ((EditText) login.findViewById(R.id.pass_edit)).setText(password);
        login.findViewById(R.id.btn_start).performClick();
        // The sign-in is asynchronous; the wait ends when the login screen finishes, and if it
        // never does, waitFor fails with "timed out".
        waitFor(login::isFinishing);
        // The intent the login screen started; the home screen is built from it, with its extras.
        Intent home = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(PaintActivity.class, home).setup().get();
    }

    /** Taps a control of screen and builds the screen that it opens, as the app's own start does. */
    public static <T extends Activity> T open(Activity screen, int control, Class<T> opened) {
        // Cleared first so that an intent started earlier in the test is not taken for the one
        // this click starts, which would make the assert below see the wrong class.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        screen.findViewById(control).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // If the click starts nothing, intent is null and this throws NullPointerException before
        // the assert.
        assertEquals(opened.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(opened, intent).setup().get();
    }

    /** Runs the main looper, letting AsyncTasks and loads return, until done holds (at most ~20 s of waiting). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // done is checked before each pass, so the loop returns at once if it already holds; each
        // pass moves the main looper on 50 ms, so 1000 passes cover 50 s of looper time.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // idleFor only moves the main looper's clock; the real sleep gives threads outside it,
            // such as network work, time to finish and post back.
            Thread.sleep(20);
        }
        // Checked once more, so a condition that becomes true on the last pass still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Posts a form to script (e.g. "addfriend2") on the server, as names and values; returns the JSON body. */
    public static String call(String script, String... namesAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        // Arguments come in name, value pairs: call("s", "a", "1", "b", "x y") sends a=1&b=x+y,
        // and an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < namesAndValues.length; i += 2)
            form.append(i == 0 ? "" : "&").append(URLEncoder.encode(namesAndValues[i], "UTF-8")).append('=').append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
        // start() both makes sure the server is running and gives its base URL, so script s is
        // posted to <base>/s.php.
        HttpURLConnection c = (HttpURLConnection) new URL(start() + "/" + script + ".php").openConnection();
        // Turning output on makes this a POST with the form as its body.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // For an HTTP error status, getInputStream throws IOException, which call() passes on.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The password as the app sends it. */
    static String sha1(String s) {
        return new DataEncryptor().encrypt(s, "sha-1");
    }
}
