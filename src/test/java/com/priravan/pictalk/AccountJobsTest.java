/*
 * Robolectric tests that drive the real activities against a test server through TestServer
 * helpers. They build the splash, login, join, video, config and paint screens, click buttons, and
 * wait for background calls to finish. Then they check which activity started next, which dialog
 * or toast showed, and what the server or the session store now holds. Started intents are read in
 * order from a shared queue, so a test drains earlier intents before reading the one it expects.
 * Server-side effects are checked by calling server scripts directly with a user's credentials.
 */
package com.priravan.pictalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;
import com.priravan.pictalk.activity.ConfigActivity;
import com.priravan.pictalk.activity.JoinActivity;
import com.priravan.pictalk.activity.JoinRecommendActivity;
import com.priravan.pictalk.activity.LogActivity;
import com.priravan.pictalk.activity.LoginActivity;
import com.priravan.pictalk.activity.PaintActivity;
import com.priravan.pictalk.activity.SplashActivity;
import com.priravan.pictalk.activity.VideoActivity;
import com.priravan.pictalk.async.ConfigAsync;
import com.priravan.pictalk.async.JoinAsync;
import com.priravan.pictalk.async.LoginAsync;
import com.priravan.pictalk.common.CustomDialogOrange;
import com.priravan.pictalk.common.DataConverter;
import com.priravan.pictalk.common.FullVideoView;
import com.priravan.pictalk.common.SessionManager;
import com.priravan.pictalk.data.GlobalData;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start, account and session jobs, the event popup and the version check. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The application object that the screens read session and cache state from; the tests inspect
     * and change it directly.
     */
    private GlobalData globalData;

    @Before
    public void setUp() {
        globalData = TestServer.app();
    }

    private static Intent nextStarted() {
        // Pops the oldest intent started through the application, or null when none is left; each
        // call consumes one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String started() {
        Intent i = nextStarted();
        // Gives null when nothing was started, so assertNull(started()) checks that no screen
        // opened.
        return i == null ? null : i.getComponent().getClassName();
    }

    /** Starts the splash screen with intent and lets its two 1 s ticks pass. */
    private static SplashActivity splash(Intent intent) throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // The 2.5 s limit is the two 1 s ticks plus half a second of slack; the wait ends early if
        // the splash finishes or shows its login buttons.
        long end = System.currentTimeMillis() + 2500;
        TestServer.waitFor(() -> System.currentTimeMillis() > end || splash.isFinishing()
                || splash.findViewById(R.id.splash_login_layout).getVisibility() == View.VISIBLE);
        return splash;
    }

    private static Intent splashIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String dialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives null before any alert is shown, so a waitFor on the title just keeps polling.
        return dialog == null ? null : shadowOf(dialog).getTitle().toString();
    }

    /** Calls script on the server as user u. */
    private static String creds(Map<String, String> u, String script) throws Exception {
        // Sends the user's number as id, key as userkey and auth key as ak, read from the map
        // TestServer.user returns.
        return TestServer.call(script, "id", u.get("userno"), "userkey", u.get("userkey"), "ak", u.get("authkey"));
    }

    @Test
    public void j1SplashRoutesBySession() throws Exception {
        // With no session the splash stays up with its login buttons and opens the intro video.
        SplashActivity out = splash(splashIntent());
        assertEquals(View.VISIBLE, out.findViewById(R.id.splash_login_layout).getVisibility());
        assertEquals(VideoActivity.class.getName(), started());

        // With a logged-in session the splash closes and opens the paint screen instead.
        TestServer.logIn(TestServer.user("acc_route", "secret1"));
        assertTrue(splash(splashIntent()).isFinishing());
        assertEquals(PaintActivity.class.getName(), started());
        // The refresh extra routes to the log screen and sets the refresh flag in GlobalData.
        assertTrue(splash(splashIntent().putExtra("refresh", true)).isFinishing());
        assertEquals(LogActivity.class.getName(), started());
        assertTrue(globalData.ismRefresh());
    }

    @Test
    public void j2KakaoLinkKeepsInviterNick() throws Exception {
        // The invite link carries an inviter number and nick; only the nick is checked.
        splash(splashIntent().setData(Uri.parse("kakao1234://kakaolink?userNo=7&userNick=acc_inviter")));
        assertEquals("acc_inviter", globalData.getgInviteFriendNick());
    }

    @Test
    public void j3LogInReachesPaint() throws Exception {
        TestServer.user("acc_login", "secret1");
        // The button only opens the login screen; the test builds that screen from the started
        // intent, so it gets the same extras.
        splash(splashIntent()).findViewById(R.id.btn_login).performClick();
        Intent opened = nextStarted();
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, opened).setup().get();
        ((EditText) login.findViewById(R.id.email_edit)).setText("acc_login");
        ((EditText) login.findViewById(R.id.pass_edit)).setText("secret1");
        login.findViewById(R.id.btn_start).performClick();
        TestServer.waitFor(login::isFinishing);
        assertEquals(PaintActivity.class.getName(), started());
        // A successful login leaves a session that SessionManager reports as logged in.
        assertTrue(new SessionManager(globalData).checkLoginBySession());
    }

    @Test
    public void j3LogInRefused() throws Exception {
        TestServer.user("acc_refused", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email_edit)).setText("acc_refused");
        ((EditText) login.findViewById(R.id.pass_edit)).setText("wrong");
        login.findViewById(R.id.btn_start).performClick();
        // Waits on the failure dialog's title, because the login call runs in the background; the
        // toast is checked afterwards.
        TestServer.waitFor(() -> text(R.string.alert_msg_login_fail).equals(dialogTitle()));
        assertEquals(text(R.string.error_FailedLogin), ShadowToast.getTextOfLatestToast());
        // A refused login keeps the login screen open and stores no session.
        assertFalse(login.isFinishing());
        assertFalse(new SessionManager(globalData).checkLoginBySession());
    }

    /** A join given an email, a password and a nick makes the account; the stored nick and password then log in. */
    @Test
    public void j3j4JoinWithEmailThenLogInWithStoredNickAndPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Joins directly instead of through the join screen. The server is then polled with the
        // nick and the SHA-1 of the password until the account logs in, because the join finishes
        // in the background.
        new JoinAsync(login, login, null).Join("acc_mail@example.com", "secret1", "acc_mail");
        TestServer.waitFor(() -> {
            try {
                return TestServer.call("login2", "em", "acc_mail", "pass", TestServer.sha1("secret1")).contains("success");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // Login takes no credentials, so it uses the nick and password that the join stored.
        new LoginAsync(login, login, login).Login();
        TestServer.waitFor(login::isFinishing);
        assertEquals(PaintActivity.class.getName(), started());
    }

    /** The login's config step refused (stale session) still leads on to the paint screen. */
    @Test
    public void j3ConfigRefusedStillReachesPaint() throws Exception {
        Map<String, String> me = TestServer.user("acc_config", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The stale auth key makes the server refuse the config call, yet the flow still finishes
        // and opens the paint screen.
        new ConfigAsync(login, login, login).getConfig(me.get("userno"), me.get("userkey"), "stale");
        TestServer.waitFor(login::isFinishing);
        assertEquals(PaintActivity.class.getName(), started());
    }

    @Test
    public void j4JoinChecks() throws Exception {
        JoinActivity join = Robolectric.buildActivity(JoinActivity.class).setup().get();
        // Each case gives nick, password, confirmation, the two agreement boxes and the expected
        // alert title: a blank nick, an empty password, a mismatch, then each unchecked agreement
        // in turn.
        Object[][] cases = {
                {" ", "a", "a", true, true, R.string.sign_Nick},
                {"acc_chk", "", "a", true, true, R.string.sign_HintPass},
                {"acc_chk", "a", "b", true, true, R.string.sign_CheckPass},
                {"acc_chk", "a", "a", false, true, R.string.join_agree_service_dont},
                {"acc_chk", "a", "a", true, false, R.string.join_agree_personal_dont}};
        for (Object[] c : cases) {
            ((EditText) join.findViewById(R.id.editNick)).setText((String) c[0]);
            ((EditText) join.findViewById(R.id.editPass1)).setText((String) c[1]);
            ((EditText) join.findViewById(R.id.editPass2)).setText((String) c[2]);
            ((CheckBox) join.findViewById(R.id.chk_agree_service)).setChecked((Boolean) c[3]);
            ((CheckBox) join.findViewById(R.id.chk_agree_personal)).setChecked((Boolean) c[4]);
            join.findViewById(R.id.btn_join).performClick();
            // Each invalid form shows its alert on the click itself, so no waiting is needed.
            assertEquals(text((Integer) c[5]), dialogTitle());
        }
        // None of the refused joins may have created the account.
        assertFalse(TestServer.call("login2", "em", "acc_chk", "pass", TestServer.sha1("a")).contains("success"));
    }

    /** Join and the welcome shot: a join logs in, opens the paint screen and sends the welcome shot to the user's own log. */
    @Test
    public void j4JoinReachesPaintWithWelcomeShot() throws Exception {
        splash(splashIntent()).findViewById(R.id.btn_join).performClick();
        Intent opened = nextStarted();
        assertEquals(JoinActivity.class.getName(), opened.getComponent().getClassName());
        JoinActivity join = Robolectric.buildActivity(JoinActivity.class, opened).setup().get();
        ((EditText) join.findViewById(R.id.editNick)).setText("acc_joiner");
        ((EditText) join.findViewById(R.id.editPass1)).setText("secret1");
        ((EditText) join.findViewById(R.id.editPass2)).setText("secret1");
        // The agreement boxes are left as the screen sets them, and the join passes only if they
        // start checked.
        join.findViewById(R.id.btn_join).performClick();
        TestServer.waitFor(join::isFinishing);
        assertEquals(PaintActivity.class.getName(), started());
        // The nick entered is the one stored in the session.
        assertEquals("acc_joiner", new SessionManager(globalData).getNick());

        String login = TestServer.call("login2", "em", "acc_joiner", "pass", TestServer.sha1("secret1"));
        // Pulls the keys out of the login answer with field, so the log can be read as the new
        // user.
        Map<String, String> me = Map.of("userno", field(login, "userno"), "userkey", field(login, "userkey"), "authkey", field(login, "authkey"));
        TestServer.waitFor(() -> {
            try {
                // The welcome shot shows in the user's own log as an entry with action "2";
                // polling covers its being sent in the background.
                return creds(me, "getlog2").contains("\"action\":\"2\"");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static String field(String json, String name) {
        // Keeps only the value of the named quoted key: name userno in
        // {"userno":"12","userkey":"k"} gives "12". An absent key, or an unquoted value, leaves
        // the whole answer unchanged.
        return json.replaceAll(".*\"" + name + "\":\"([^\"]*)\".*", "$1");
    }

    /** Facebook login runs up to the SDK's authorize call: the SDK opens its login screen; what follows needs Facebook's servers. */
    @Test
    public void j5FacebookLoginReachesAuthorize() throws Exception {
        SplashActivity splash = splash(splashIntent());
        // Drains the intents the splash started, such as the intro video, so the next one read is
        // the login's.
        while (nextStarted() != null) { }
        splash.findViewById(R.id.btn_facebook_login).performClick();
        // The SDK starts its login screen for a result, so it is read from the activity's result
        // queue, not the application's.
        assertEquals("com.facebook.LoginActivity", shadowOf(splash).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void j6IntroVideoNeverAgain() throws Exception {
        splash(splashIntent());
        Intent opened = nextStarted();
        assertEquals(VideoActivity.class.getName(), opened.getComponent().getClassName());
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, opened).setup().get();
        assertEquals(View.VISIBLE, video.findViewById(R.id.videoLayout).getVisibility());
        // The bundled video is copied to the cache and played from there.
        File copy = new File(globalData.getCachePath(), "splash_video.mp4");
        try (InputStream asset = video.getAssets().open("video/pictalk_video.mp4")) {
            // Compares sizes only: the cached copy holds as many bytes as the bundled asset.
            assertEquals(asset.readAllBytes().length, copy.length());
        }
        assertEquals(copy.getPath(), shadowOf((VideoView) video.findViewById(R.id.videoView)).getVideoPath());
        // Never again closes the video screen and sets the flag that SessionManager reports.
        video.findViewById(R.id.btnNever).performClick();
        assertTrue(video.isFinishing());
        assertTrue(new SessionManager(globalData).getVideoView());
        splash(splashIntent());
        // With the flag set and no session, the second splash starts no activity at all.
        assertNull(started());
    }

    /** The full-screen video view takes the size its parent offers. */
    @Test
    public void fullVideoViewFillsItsParent() {
        FullVideoView view = new FullVideoView(globalData);
        // Both sides are measured exactly, so the view must report 320 by 480 rather than keep a
        // video's aspect.
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        assertEquals(320, view.getMeasuredWidth());
        assertEquals(480, view.getMeasuredHeight());
    }

    @Test
    public void j8RecommenderNick() throws Exception {
        TestServer.user("acc_recommender", "secret1");
        Map<String, String> me = TestServer.user("acc_recommended", "secret1");
        // Signs in as the recommended user and opens settings through the home screen's config
        // button.
        ConfigActivity config = TestServer.open(TestServer.signIn("acc_recommended", "secret1"), R.id.btnConfig, ConfigActivity.class);
        config.findViewById(R.id.btnRecommend).performClick();
        Intent opened = nextStarted();
        assertEquals(JoinRecommendActivity.class.getName(), opened.getComponent().getClassName());
        JoinRecommendActivity rec = Robolectric.buildActivity(JoinRecommendActivity.class, opened).setup().get();
        EditText nick = (EditText) rec.findViewById(R.id.edRecommendNick);

        // A nick of only spaces counts as empty, so the screen shows its error dialog and stays
        // open.
        nick.setText("  ");
        rec.findViewById(R.id.btnOk).performClick();
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused instanceof CustomDialogOrange);
        assertEquals(text(R.string.recommend_error_message), ((CustomDialogOrange) refused).getTextContent().getText().toString());

        nick.setText("acc_recommender");
        rec.findViewById(R.id.btnOk).performClick();
        TestServer.waitFor(rec::isFinishing);
        Intent home = nextStarted();
        assertEquals(PaintActivity.class.getName(), home.getComponent().getClassName());
        // The server now lists the recommender for this user.
        assertTrue(creds(me, "getrecommend").contains("acc_recommender"));

        // Settings, opened again from the home screen, show the recommender and offer no second try.
        PaintActivity paint = Robolectric.buildActivity(PaintActivity.class, home).setup().get();
        // Waits until the home screen has fetched the recommender's nick into GlobalData before
        // reopening settings.
        TestServer.waitFor(() -> "acc_recommender".equals(globalData.getRecommendNick()));
        ConfigActivity again = TestServer.open(paint, R.id.btnConfig, ConfigActivity.class);
        assertEquals("acc_recommender", ((TextView) again.findViewById(R.id.txtRecommend)).getText().toString());
        // Once a recommender is recorded, the recommend button is hidden.
        assertEquals(View.GONE, again.findViewById(R.id.btnRecommend).getVisibility());
    }

    @Test
    public void j47EventPopup() throws Exception {
        SplashActivity splash = splash(splashIntent());
        View event = splash.findViewById(R.id.eventLayout);
        // The event layout becomes visible only after its content loads, so the test polls.
        TestServer.waitFor(() -> event.getVisibility() == View.VISIBLE);
        splash.findViewById(R.id.btnClose).performClick();
        assertEquals(View.GONE, event.getVisibility());

        // A start a day later shows the image downloaded the first time, without fetching it again.
        globalData.getSharedPreferences("com.priravan.pictalk", 0).edit().putLong(SessionManager.KEY_UPDATED, 0).commit();
        File[] cached = globalData.getCacheDir().listFiles((dir, name) -> name.endsWith("event_jpg.jpg"));
        assertEquals(1, cached.length);
        // Gives the cached image a known timestamp; a fresh download would rewrite the file, so an
        // unchanged 1000 shows the cache was used.
        cached[0].setLastModified(1000L);
        View again = splash(splashIntent()).findViewById(R.id.eventLayout);
        TestServer.waitFor(() -> again.getVisibility() == View.VISIBLE);
        assertEquals(1000L, cached[0].lastModified());
    }

    /** A server answer in Korean read in more than one piece: a character split between two reads stays whole. */
    @Test
    public void answerSplitInsideAKoreanCharacterParsesWhole() {
        // The repeated text makes the body long enough to be read in several chunks, so a chunk
        // boundary can fall inside a character.
        String title = "\uD658\uC601".repeat(700);
        byte[] answer = ("{\"title\":\"" + title + "\"}").getBytes(StandardCharsets.UTF_8);
        // A character broken at a boundary would come back altered, so the title must match
        // exactly.
        assertEquals(title, DataConverter.parseResponseToJsonObj(new ByteArrayInputStream(answer)).optString("title"));
    }

    @Test
    public void j48NewerVersionShowsDialog() throws Exception {
        TestServer.logIn(TestServer.user("acc_version", "secret1"));
        // The server offers version.version of content.properties (1): the running app is made older.
        shadowOf(globalData.getPackageManager()).getInternalMutablePackageInfo(globalData.getPackageName()).versionCode = 0;
        // Resets the stored version-check time to 0 before the paint screen starts.
        globalData.setgVersionUpdated(0L);
        Robolectric.buildActivity(PaintActivity.class).setup();
        // Other dialogs may show first, so the wait matches the version title and not just the
        // dialog type.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialogOrange
                && ((CustomDialogOrange) ShadowDialog.getLatestDialog()).getTextTitle().getText().toString().equals(text(R.string.version_checkTitle)));
        CustomDialogOrange dialog = (CustomDialogOrange) ShadowDialog.getLatestDialog();
        assertEquals("A new version of PicTalk is out.", dialog.getTextContent().getText().toString());
        // Drains earlier intents, so the next one read is the one the OK button starts.
        while (nextStarted() != null) { }
        dialog.getBtnOk().performClick();
        // OK opens the store page for the app's package name.
        assertEquals(Uri.parse("market://details?id=com.priravan.pictalk"), nextStarted().getData());
    }
}
