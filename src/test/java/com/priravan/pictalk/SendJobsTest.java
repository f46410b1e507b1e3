/*
 * Covers the friends screen in send mode as the paint screen opens it, with an image file already
 * written. The cases are a phone-book contact sent a link by SMS, a send from a list whose adapter
 * is wrapped by a header, and the error paths when nothing is checked or the server refuses the
 * shot. Each test logs in a fresh user, builds the screen, checks rows with tap and presses send.
 * It then waits on the SMS shadow, the local log or the latest dialog.
 */
package com.priravan.pictalk;

import static com.priravan.pictalk.LogJobsTest.creds;
import static com.priravan.pictalk.LogJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import com.priravan.pictalk.activity.FriendsActivity;
import com.priravan.pictalk.activity.PaintActivity;
import com.priravan.pictalk.common.CustomDialogOrange;
import com.priravan.pictalk.data.FriendsListData;
import com.priravan.pictalk.data.GlobalData;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

/** Sending a shot: its error paths, and a shot to a phone-book contact by SMS link, on the friends screen in send mode. */
@RunWith(RobolectricTestRunner.class)
public class SendJobsTest {

    /**
     * Shared application object, fetched again in setUp.
     */
    private GlobalData globalData;

    @Before
    public void setUp() {
        globalData = TestServer.app();
        // Send mode is set for every test, and the network country is kr so that phone numbers
        // gain the 82 prefix checked in the SMS test.
        globalData.setJustFriends(false);
        shadowOf((TelephonyManager) globalData.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("kr");
    }

    /** The send screen as the paint screen opens it, for a fresh image. */
    private FriendsActivity sendScreen() throws Exception {
        // Writes a 20 by 20 PNG to the cache directory and passes its path as ImageFilename with
        // FileType "0", the extras the send screen is opened with.
        File shot = new File(globalData.getCacheDir(), "send.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(globalData, FriendsActivity.class).putExtra("ImageFilename", shot.getPath()).putExtra("FileType", "0");
        return Robolectric.buildActivity(FriendsActivity.class, intent).setup().get();
    }

    /** A shot to a contact by SMS link: a contact row checked and sent: upload2 (web=1) gives the link, addshot2 succeeds, and the link goes by SMS. */
    @Test
    public void j14ShotToContactBySmsLink() throws Exception {
        Map<String, String> me = TestServer.user("sj_web", "secret1");
        TestServer.logIn(me);
        FriendsJobsTest.contacts("Dave", "010-5555-0014");
        FriendsActivity send = sendScreen();
        ListView list = send.getListView();
        // The list is ready once the one contact is counted and the adapter has two rows; row 1 is
        // the contact.
        TestServer.waitFor(() -> globalData.getgPhoneAddressTotal() == 1 && list.getAdapter().getCount() == 2);
        FriendsListData dave = (FriendsListData) list.getAdapter().getItem(1);
        assertTrue(dave.isPhoneAddress());
        // The header count is added to reach adapter row 1, because list positions count header
        // rows.
        tap(list, list.getHeaderViewsCount() + 1);
        // SIM 1 sends it: on sdk 35 Robolectric has no SMS service to name the default SIM.
        ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", 1);
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        // Sending with a contact checked finishes the screen at once. The SMS follows later, so it
        // is awaited.
        send.findViewById(R.id.send_image_button).performClick();
        assertTrue(send.isFinishing());
        TestServer.waitFor(() -> shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams() != null);
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        // The number 010-5555-0014 loses its leading 0 and gains the 82 country code, giving
        // 821055550014.
        assertEquals("821055550014", sms.getDestinationAddress());
        String text = String.join("", sms.getParts());
        // The message must be the uploaded link on the file server ending in .png, then a space
        // and the send_sms_value text; \Q and \E quote the literal parts.
        assertTrue(text, text.matches("\\Q" + System.getProperty("pictalk.fileserver") + "\\E\\S+\\.png \\Q" + send.getString(R.string.send_sms_value) + "\\E"));
    }

    /** A shot sent from a list with a header row (the pull-to-refresh widget's; the list then wraps its adapter) refreshes the log with no failure alert. */
    @Test
    public void j12SentShotRefreshesLogBehindWrappedAdapter() throws Exception {
        Map<String, String> me = TestServer.user("sj_hdr", "secret1");
        TestServer.call("addfriend2", creds(me, "fname", TestServer.user("sj_hdrbob", "secret1").get("nick")));
        TestServer.logIn(me);
        FriendsActivity send = sendScreen();
        ListView list = send.getListView();
        // After the pull the list holds two rows. The header view added next makes the ListView
        // wrap its adapter, and tap again offsets by the header count.
        FriendsJobsTest.pull(list);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 2);
        list.addHeaderView(new View(send));
        tap(list, list.getHeaderViewsCount() + 1);
        send.findViewById(R.id.send_image_button).performClick();
        // Waits for either outcome, a local log row or a dialog, then requires that no dialog
        // appeared.
        TestServer.waitFor(() -> !globalData.getLogSQLiteHelper().getLogData().isEmpty() || ShadowDialog.getLatestDialog() != null);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    /** The send checks: nothing checked gives the error dialog; a shot the server refuses (stale user key) gives the resend dialog on the paint screen, whose Confirm uploads again. */
    @Test
    public void j12NothingCheckedOrRefusedShotOffersResend() throws Exception {
        Map<String, String> me = TestServer.user("sj_err", "secret1");
        TestServer.call("addfriend2", creds(me, "fname", TestServer.user("sj_errbob", "secret1").get("nick")));
        TestServer.logIn(me);
        // The paint screen is built first so that the resend dialog can attach to it once the send
        // screen finishes.
        PaintActivity paint = Robolectric.buildActivity(PaintActivity.class).setup().get();
        FriendsActivity send = sendScreen();
        // With nothing checked, the orange dialog shows the nothing-checked error and the screen
        // stays open.
        send.findViewById(R.id.send_image_button).performClick();
        assertEquals(send.getString(R.string.error_FailedNothingChecked), ((CustomDialogOrange) ShadowDialog.getLatestDialog()).getTextContent().getText().toString());
        assertTrue(!send.isFinishing());

        ListView list = send.getListView();
        FriendsJobsTest.pull(list);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 2);
        tap(list, list.getHeaderViewsCount() + 1);
        // A stale user key makes the server refuse the shot. The send screen still finishes, and
        // the resend alert appears with the paint screen as its base context.
        globalData.setUserKey("stale");
        send.findViewById(R.id.send_image_button).performClick();
        assertTrue(send.isFinishing());
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog resend = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(paint.getString(R.string.error_FailedSendMessage_re), shadowOf(resend).getMessage().toString());
        assertEquals(paint, ((ContextWrapper) resend.getContext()).getBaseContext());
        // Confirm uploads again with the same stale key, so a new alert instance with the same
        // message must follow.
        resend.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != resend);
        assertEquals(paint.getString(R.string.error_FailedSendMessage_re), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
