package com.priravan.pictalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.priravan.pictalk.TestServer.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import com.priravan.pictalk.activity.ConfigActivity;
import com.priravan.pictalk.activity.SplashActivity;
import com.priravan.pictalk.common.SessionManager;
import com.priravan.pictalk.data.GlobalData;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Issue 9: the settings screen against the replacement server, logged in as a fresh user. */
@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

    private static final String PASS = "secret1";
    private String nick;
    private GlobalData globalData;
    private ConfigActivity activity;

    @Before
    public void logIn() throws Exception {
        TestServer.start();
        nick = "cfg" + System.nanoTime() % 1000000000L;
        globalData = (GlobalData) RuntimeEnvironment.getApplication();
        // the stored password and the flags as LoginAsync sets them for a new user
        globalData.setPass(PASS);
        globalData.setmBoolPush(true);
        globalData.setmBoolAuto(true);
        TestServer.logIn(TestServer.user(nick, PASS));
        activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
    }

    @Test
    public void settingChangeIsReadBackByTheNextLogin() throws Exception {
        activity.findViewById(R.id.config_push_checkbox).performClick();
        waitFor(() -> !globalData.ismBoolPush());
        assertFalse(new SessionManager(activity).isPushStatus());
        // push "1" is off in the server's encoding
        assertTrue(login(nick, PASS).contains("\"push\":\"1\""));
    }

    @Test
    public void nickChangesAndTheSameNickIsRefused() throws Exception {
        EditText edit = activity.findViewById(R.id.edit_nickname);
        String newNick = nick + "x";
        edit.setText(newNick);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> newNick.equals(globalData.getNick()));
        assertEquals(newNick, new SessionManager(activity).getNick());
        assertTrue(login(newNick, PASS).contains("\"nick\":\"" + newNick + "\""));

        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(activity.getString(R.string.config_samenickname), dialogText());
    }

    @Test
    public void passwordChangesAndMismatchIsRefused() throws Exception {
        activity.findViewById(R.id.btnChangePass).performClick();
        ((EditText) activity.findViewById(R.id.ed_nowpass)).setText(PASS);
        ((EditText) activity.findViewById(R.id.ed_pass1)).setText("newpass1");
        ((EditText) activity.findViewById(R.id.ed_pass2)).setText("newpass2");
        activity.findViewById(R.id.btnChangePassOk).performClick();
        assertEquals(activity.getString(R.string.config_nomatchnewpass), dialogText());
        assertTrue(login(nick, PASS).contains("success"));

        ((EditText) activity.findViewById(R.id.ed_pass2)).setText("newpass1");
        activity.findViewById(R.id.btnChangePassOk).performClick();
        waitFor(() -> "newpass1".equals(globalData.getPass()));
        assertEquals("newpass1", new SessionManager(activity).getUserPass());
        assertEquals(View.GONE, activity.findViewById(R.id.passLayout).getVisibility());
        assertTrue(login(nick, "newpass1").contains("success"));
    }

    @Test
    public void logOutLeadsToTheSplashLoginButtons() throws Exception {
        activity.findViewById(R.id.config_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOk).performClick();
        assertFalse(new SessionManager(activity).checkLoginBySession());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        waitFor(() -> splash.findViewById(R.id.splash_login_layout).getVisibility() == View.VISIBLE);
    }

    private static String login(String nick, String pass) throws Exception {
        return TestServer.call("login2", "em", nick, "pass", TestServer.sha1(pass));
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.text_dialog_content)).getText().toString();
    }
}
