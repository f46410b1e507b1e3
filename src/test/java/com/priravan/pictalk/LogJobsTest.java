package com.priravan.pictalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import com.priravan.pictalk.activity.LogActivity;
import com.priravan.pictalk.common.CustomDialogOrange;
import com.priravan.pictalk.data.GlobalData;
import com.priravan.pictalk.db.THSQLiteOpenHelper;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The log jobs (jobs.md C): the list with a received shot, its timed view, deleting all logs. */
@RunWith(RobolectricTestRunner.class)
public class LogJobsTest {

    GlobalData globalData;

    @Before
    public void setUp() {
        TestServer.start();
        globalData = (GlobalData) RuntimeEnvironment.getApplication();
        globalData.setLogSQLiteHelper(new THSQLiteOpenHelper(globalData));
    }

    static String[] creds(Map<String, String> u, String... more) {
        String[] a = new String[6 + more.length];
        String[] c = {"id", u.get("userno"), "userkey", u.get("userkey"), "ak", u.get("authkey")};
        System.arraycopy(c, 0, a, 0, 6);
        System.arraycopy(more, 0, a, 6, more.length);
        return a;
    }

    /** Clicks the adapter's row at position of an AdapterView, as a tap on it does. */
    static void tap(AdapterView<?> list, int position) {
        Adapter a = list.getAdapter();
        View row = a.getView(position, null, list);
        list.performItemClick(row, position, a.getItemId(position));
    }

    /** J16, J17: a shot another user sends shows in my log; tapped, it shows until its countdown ends, and the server marks it seen. */
    @Test
    public void receivedShotIsListedAndViewedUntilItsTimerEnds() throws Exception {
        Map<String, String> me = TestServer.user("logme", "secret1"), bob = TestServer.user("logbob", "secret1");
        TestServer.call("addshot2", creds(bob, "filename", "demo_image.jpg", "flist", me.get("userno"), "show", "3", "shotcode", "c1"));
        TestServer.logIn(me);
        globalData.setmRefresh(true);

        LogActivity log = Robolectric.buildActivity(LogActivity.class, new Intent()).setup().get();
        ListView list = log.getListView();
        waitFor(() -> globalData.getgLogsData() != null && globalData.getgLogsData().size() == 1);
        assertEquals("logbob", globalData.getgLogsData().get(0).getSendNick());
        assertEquals("2", globalData.getgLogsData().get(0).getAction());

        int header = list.getHeaderViewsCount();
        tap(list, header);
        View viewer = log.findViewById(R.id.imageview_layout);
        waitFor(() -> viewer.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, log.findViewById(R.id.listview_layout).getVisibility());
        waitFor(() -> viewer.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, log.findViewById(R.id.listview_layout).getVisibility());
        waitFor(() -> serverLog(me).contains("\"done\":\"1\""));
    }

    /** J18: the delete button asks first, then empties the log on the server and on screen. */
    @Test
    public void deleteAllLogs() throws Exception {
        Map<String, String> me = TestServer.user("logdel", "secret1"), bob = TestServer.user("logdelbob", "secret1");
        TestServer.call("addshot2", creds(bob, "filename", "demo_image.jpg", "flist", me.get("userno")));
        TestServer.logIn(me);
        globalData.setmRefresh(true);
        LogActivity log = Robolectric.buildActivity(LogActivity.class, new Intent()).setup().get();
        waitFor(() -> globalData.getgLogsData() != null && globalData.getgLogsData().size() == 1);

        log.findViewById(R.id.btnDel).performClick();
        CustomDialogOrange confirm = (CustomDialogOrange) ShadowDialog.getLatestDialog();
        assertEquals(log.getString(R.string.alert_msg_dellog), confirm.getTextContent().getText().toString());
        confirm.getBtnOk().performClick();
        waitFor(() -> globalData.getgLogsData().isEmpty());
        Dialog done = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CustomDialogOrange && d != confirm).findFirst().get();
        assertEquals(log.getString(R.string.log_deletecomplete), ((CustomDialogOrange) done).getTextContent().getText().toString());
        assertFalse(serverLog(me).contains("\"id\""));
    }

    /** The log's fetch refused by the server (a stale key) shows the app's failure toast. */
    @Test
    public void refusedFetchShowsFailure() throws Exception {
        Map<String, String> me = TestServer.user("logstale", "secret1");
        me.put("userkey", "stale");
        TestServer.logIn(me);
        globalData.setmRefresh(true);
        Activity log = Robolectric.buildActivity(LogActivity.class, new Intent()).setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(log.getString(R.string.error_Failed_getLog), ShadowToast.getTextOfLatestToast());
    }

    static String serverLog(Map<String, String> u) {
        try {
            return TestServer.call("getlog2", creds(u, "count", "300", "last", "0"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        TestServer.waitFor(done);
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void assertOpened(Class<?> screen, Intent intent) {
        assertTrue(intent != null);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }
}
