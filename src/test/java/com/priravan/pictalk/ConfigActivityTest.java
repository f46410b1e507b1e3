/*
 * Drives the settings screen end to end against the test server. Each test registers a fresh user,
 * signs in through the home screen and opens settings from its config button, then taps widgets
 * and waits for the asynchronous requests to land. Results are checked in three places that must
 * agree: the in-memory GlobalData, the SessionManager preferences, and a fresh login or getconfig
 * reply from the server. waitFor polls a condition, so any assertion after it relies on the
 * request having finished. Refusals are read through dialogText, which takes the content view of
 * the latest dialog.
 */
package com.priravan.pictalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.priravan.pictalk.TestServer.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.priravan.pictalk.activity.ConfigActivity;
import com.priravan.pictalk.activity.SplashActivity;
import com.priravan.pictalk.async.ProfileImageAsync;
import com.priravan.pictalk.common.SessionManager;
import com.priravan.pictalk.data.GlobalData;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen against the replacement server, logged in as a fresh user. */
@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

    /**
     * Password shared by every user this class creates; the login helper sends its sha1 hash, not
     * the plain text.
     */
    private static final String PASS = "secret1";
    /**
     * Fresh per test, so repeated runs against one server do not meet an existing user.
     */
    private String nick;
    private GlobalData globalData;
    private ConfigActivity activity;

    @Before
    public void logIn() throws Exception {
        // The nanosecond clock modulo 1000000000 keeps at most nine digits, e.g. 1234567890123
        // gives 567890123 and the nick cfg567890123.
        nick = "cfg" + System.nanoTime() % 1000000000L;
        globalData = TestServer.app();
        // Returns the server's userno, userkey and authkey for the new user, which the raw
        // modconfig call below needs.
        Map<String, String> me = TestServer.user(nick, PASS);
        // the server's pictures are deleted (set from another phone): "0" in the server's encoding
        TestServer.call("modconfig", "id", me.get("userno"), "userkey", me.get("userkey"), "ak", me.get("authkey"), "delpic", "0");
        // The sign-in comes after modconfig, so the screen opens with the server's changed delpic
        // value already loaded.
        activity = TestServer.open(TestServer.signIn(nick, PASS), R.id.btnConfig, ConfigActivity.class);
    }

    @Test
    public void settingChangeIsReadBackByTheNextLogin() throws Exception {
        // the boxes show the server's states; a tap changes only its own
        CheckBox push = activity.findViewById(R.id.config_push_checkbox);
        // All three boxes start checked, and the delete-pictures box reflects the delpic value
        // sent in logIn.
        assertTrue(push.isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.config_friend_auto_checkbox)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.config_del_server_pic_checkbox)).isChecked());
        push.performClick();
        // The click sends the change asynchronously; the session flag flipping shows the reply
        // arrived, so the server checks below run after it.
        waitFor(() -> !new SessionManager(activity).isPushStatus());
        // push "1" is off in the server's encoding
        assertTrue(login(nick, PASS).contains("\"push\":\"1\",\"auto\":\"1\""));
        // getconfig with the session's keys shows that the push change left the server's delpic
        // value untouched.
        assertTrue(TestServer.call("getconfig", "id", globalData.getUserNo(), "userkey", globalData.getUserKey(), "ak", globalData.getAk()).contains("\"delpic\":\"0\""));
    }

    @Test
    public void nickChangesAndTheSameNickIsRefused() throws Exception {
        EditText edit = activity.findViewById(R.id.edit_nickname);
        String newNick = nick + "x";
        edit.setText(newNick);
        // The keyboard's done action submits the nick; the field has no separate button.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // GlobalData changes only when the server accepts, and then the session and a login by the
        // new nick must agree with it.
        waitFor(() -> newNick.equals(globalData.getNick()));
        assertEquals(newNick, new SessionManager(activity).getNick());
        assertTrue(login(newNick, PASS).contains("\"nick\":\"" + newNick + "\""));

        // Submitting the same text again is refused with the same-nickname dialog, checked without
        // waiting, so it shows before any reply.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(activity.getString(R.string.config_samenickname), dialogText());
    }

    @Test
    public void passwordChangesAndMismatchIsRefused() throws Exception {
        // Opens the password layout, which hides again after a successful change.
        activity.findViewById(R.id.btnChangePass).performClick();
        ((EditText) activity.findViewById(R.id.ed_nowpass)).setText(PASS);
        ((EditText) activity.findViewById(R.id.ed_pass1)).setText("newpass1");
        ((EditText) activity.findViewById(R.id.ed_pass2)).setText("newpass2");
        // Mismatched new passwords are refused at once with a dialog, and the old password still
        // logs in on the server.
        activity.findViewById(R.id.btnChangePassOk).performClick();
        assertEquals(activity.getString(R.string.config_nomatchnewpass), dialogText());
        assertTrue(login(nick, PASS).contains("success"));

        ((EditText) activity.findViewById(R.id.ed_pass2)).setText("newpass1");
        // With both fields equal the change goes to the server; GlobalData, the session and a
        // login with newpass1 must then all hold it.
        activity.findViewById(R.id.btnChangePassOk).performClick();
        waitFor(() -> "newpass1".equals(globalData.getPass()));
        assertEquals("newpass1", new SessionManager(activity).getUserPass());
        assertEquals(View.GONE, activity.findViewById(R.id.passLayout).getVisibility());
        assertTrue(login(nick, "newpass1").contains("success"));
    }

    @Test
    public void logOutLeadsToTheSplashLoginButtons() throws Exception {
        // Logout asks for confirmation in a custom dialog whose OK button is btnDialogOk.
        activity.findViewById(R.id.config_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOk).performClick();
        // The session is already cleared when the OK click returns.
        assertFalse(new SessionManager(activity).checkLoginBySession());
        // getNextStartedActivity takes the next intent from the application's queue, so each
        // intent can be read only once.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // The splash is built from the very intent the logout started; without a session it ends
        // on the login buttons, which appear asynchronously.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        waitFor(() -> splash.findViewById(R.id.splash_login_layout).getVisibility() == View.VISIBLE);
    }

    /**
     * Native graphics give real bitmap pixels, which the PNG encoding and the centre-pixel colour
     * check need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profilePictureFromAlbumIsCroppedUploadedAndKept() throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.btnProfileEdit).performClick();
        // Editing the picture first starts an album pick for a result.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File album = new File(activity.getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(album)) {
            // Writes an 80 by 60 blank PNG into the cache dir for the pick result to point at.
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.fromFile(album);
        // two crop apps: the user picks one from the list
        Intent crop = new Intent("com.android.camera.action.CROP").setDataAndType(uri, "image/*");
        // With two activities registered for the crop intent, the screen shows a chooser instead
        // of starting one directly.
        for (String app : new String[] { "crop.one", "crop.two" }) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app;
            info.activityInfo.name = app + ".Crop";
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = app;
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(crop, info);
        }
        // Returning the file uri as the pick result moves the screen to the crop step.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // Item 1 is the second registered app, so the crop intent must name crop.two.Crop.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent cropping = shadow.getNextStartedActivityForResult().intent;
        assertEquals("crop.two.Crop", cropping.getComponent().getClassName());
        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.BLUE);
        // The crop result carries a 300 by 300 blue bitmap in the data extra, which the screen
        // uploads.
        shadow.receiveResult(cropping, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        // pic1 is set once the upload succeeds; the same name must then be in the session and in
        // the server's login reply.
        waitFor(() -> globalData.getPic1() != null);
        assertEquals(globalData.getPic1(), new SessionManager(activity).getPic());
        assertTrue(login(nick, PASS).contains("\"pic\":\"" + globalData.getPic1() + "\""));
        ImageView image = activity.findViewById(R.id.profile_imageview);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // A blue channel above 200 at the centre shows the view holds the cropped blue bitmap, not
        // the blank album image.
        assertTrue(Color.blue(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)) > 200);
    }

    @Test
    public void phoneFromTheSimIsSaved() throws Exception {
        // The shadow supplies the SIM's country and line number, which the phone button reads.
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkCountryIso("kr");
        shadowOf(tm).setLine1Number("+82 10-1234-5678");
        activity.findViewById(R.id.btnChangePhone).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button confirms the number; +82 10-1234-5678 is saved as 821012345678, with
        // the plus, space and dash dropped.
        waitFor(() -> "821012345678".equals(globalData.getPhone()));
        assertEquals("821012345678", new SessionManager(activity).getPhone());
        // The label may carry a prefix, so only its end is compared.
        assertTrue(((TextView) activity.findViewById(R.id.config_text_phone)).getText().toString().endsWith("821012345678"));
        assertTrue(login(nick, PASS).contains("\"phone\":\"821012345678\""));
    }

    @Test
    public void pointsFromRecommendationsAreExchangedAndRefusedBelowTheMinimum() throws Exception {
        // A new user has no recommendation points, so the exchange is refused with the minimum
        // warning.
        activity.findViewById(R.id.btnCoinMore).performClick();
        assertEquals(activity.getString(R.string.recommend_minimum_exchange_warning), dialogText());

        // Ten new users each name this nick in addrecommend, giving it 10 points on the server.
        for (int i = 0; i < 10; i++) {
            Map<String, String> friend = TestServer.user(nick + "r" + i, "pass");
            TestServer.call("addrecommend", "id", friend.get("userno"), "userkey", friend.get("userkey"), "ak", friend.get("authkey"), "re", nick);
        }
        // A new screen is built because the open one read the points before the recommendations
        // existed; its coin title ends in the count.
        ConfigActivity again = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        TextView coin = again.findViewById(R.id.txtCoinTitle);
        waitFor(() -> coin.getText().toString().endsWith(" 10"));
        again.findViewById(R.id.btnCoinMore).performClick();
        // Confirming spends the points: the title drops to 0, a success dialog shows and the
        // session holds 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOk).performClick();
        waitFor(() -> coin.getText().toString().endsWith(" 0"));
        assertEquals(again.getString(R.string.recommend_exchange_ticket_success), dialogText());
        assertEquals(0, new SessionManager(again).getRecommendPoint());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void serverRefusalsOfPictureAndExchangeAreShown() throws Exception {
        // points read earlier but spent elsewhere: the server refuses the exchange
        globalData.setRecommendPoint(10);
        // The local count of 10 passes the minimum check, so the request is sent and the server,
        // holding no points, refuses.
        activity.findViewById(R.id.btnCoinMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOk).performClick();
        waitFor(() -> activity.getString(R.string.recommend_exchange_ticket_failure).equals(dialogText()));

        // no crop app: the picked picture goes up as it is; a stale session gets the server's reason
        globalData.setAk("stale");
        activity.findViewById(R.id.btnProfileEdit).performClick();
        File album = new File(activity.getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(album)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(album)));
        // The server's reason is shown as it came, and pic1 stays null because nothing was kept.
        waitFor(() -> "Please log in again.".equals(dialogText()));
        assertEquals(null, globalData.getPic1());
    }

    /** A stale session: the server refuses a setting and the phone; the box, the session and the phone stay as they were. */
    @Test
    public void serverRefusalsOfSettingAndPhoneAreShown() throws Exception {
        // Replacing the authkey in memory makes every later request fail on the server.
        globalData.setAk("stale");
        CheckBox push = activity.findViewById(R.id.config_push_checkbox);
        push.performClick();
        // A failed setting shows a toast, not a dialog, and the box is put back to checked.
        waitFor(() -> activity.getString(R.string.config_save_failure).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(push.isChecked());
        assertTrue(new SessionManager(activity).isPushStatus());

        // The session's phone before the attempt, compared again after the refusal.
        String phone = new SessionManager(activity).getPhone();
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkCountryIso("kr");
        shadowOf(tm).setLine1Number("+82 10-1234-5678");
        activity.findViewById(R.id.btnChangePhone).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.getString(R.string.config_change_phone_fail).equals(dialogText()));
        assertEquals(phone, new SessionManager(activity).getPhone());
    }

    /** The full picture uploaded alone (no small one) is kept as the profile picture. */
    @Test
    public void profilePictureAloneIsKept() throws Exception {
        File pic = new File(activity.getCacheDir(), "alone.jpg");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            out.write(new byte[] { 1, 2, 3 });
        }
        // Calls the uploader directly with a null small-picture path, a case the screen-driven
        // tests do not reach; the activity fills all three constructor arguments.
        new ProfileImageAsync(activity, activity, activity).SendFileData(globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(), pic.getPath(), null);
        waitFor(() -> globalData.getPic1() != null);
        assertTrue(login(nick, PASS).contains("\"pic\":\"" + globalData.getPic1() + "\""));
    }

    /**
     * Logs in with the sha1 of the password and returns the raw reply, which the tests search for
     * fragments such as the pic field.
     */
    private static String login(String nick, String pass) throws Exception {
        return TestServer.call("login2", "em", nick, "pass", TestServer.sha1(pass));
    }

    private static String dialogText() {
        // A dialog without this content view gives null, so assertEquals fails on a mismatch
        // instead of throwing.
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_content);
        return text == null ? null : text.getText().toString();
    }
}
