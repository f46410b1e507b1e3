/*
 * Robolectric tests drive the log screen, and the story and friends screens beside it, against
 * TestServer, a test backend reached by named calls such as addshot2 and getlog2. Each test makes
 * users there, has one send shots to the other using argument arrays built by creds, logs in,
 * builds the screen and then polls with waitFor until background work shows in views or in
 * GlobalData. GlobalData is the application state the screens share, so tests set its flags before
 * building a screen and read its log list afterwards. Activities the screens start are read back
 * one at a time with nextStarted.
 */
package com.priravan.pictalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.VideoView;
import com.priravan.pictalk.activity.ConfigActivity;
import com.priravan.pictalk.activity.FriendsActivity;
import com.priravan.pictalk.activity.LogActivity;
import com.priravan.pictalk.activity.PaintActivity;
import com.priravan.pictalk.activity.StoryActivity;
import com.priravan.pictalk.common.CustomDialogOrange;
import com.priravan.pictalk.data.FriendsPendListData;
import com.priravan.pictalk.data.GlobalData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The log jobs: the list with a received shot, its timed view, deleting all logs. */
@RunWith(RobolectricTestRunner.class)
public class LogJobsTest {

    /**
     * The application's GlobalData, fetched again before every test; tests set flags on it before
     * a screen is built and read the log list from it.
     */
    GlobalData globalData;

    @Before
    public void setUp() {
        globalData = TestServer.app();
    }

    /**
     * Builds the flat key/value list the server calls take: "id", "userkey" and "ak" with the
     * user's userno, userkey and authkey, then the extra pairs. For example, creds(bob, "show",
     * "3") gives 8 entries ending in "show", "3". The extras must come in key/value pairs to keep
     * the list paired.
     */
    static String[] creds(Map<String, String> u, String... more) {
        String[] a = new String[6 + more.length];
        String[] c = {"id", u.get("userno"), "userkey", u.get("userkey"), "ak", u.get("authkey")};
        System.arraycopy(c, 0, a, 0, 6);
        System.arraycopy(more, 0, a, 6, more.length);
        return a;
    }

    /** Clicks the adapter's row at position of an AdapterView, as a tap on it does. */
    static void tap(AdapterView<?> list, int position) {
        // Positions count header rows, so callers add getHeaderViewsCount to reach the first shot.
        Adapter a = list.getAdapter();
        // A null convertView makes the adapter build a fresh row rather than reuse one.
        View row = a.getView(position, null, list);
        list.performItemClick(row, position, a.getItemId(position));
    }

    /** A received shot and its timed view: a shot another user sends shows in my log; tapped, it shows until its countdown ends, and the server marks it seen. */
    @Test
    public void receivedShotIsListedAndViewedUntilItsTimerEnds() throws Exception {
        Map<String, String> me = TestServer.user("logme", "secret1"), bob = TestServer.user("logbob", "secret1");
        TestServer.call("addshot2", creds(bob, "filename", "demo_image.jpg", "flist", me.get("userno"), "show", "3", "shotcode", "c1"));
        PaintActivity home = TestServer.signIn("logme", "secret1");

        // The sign-in saved the log: the log tab lists it at once.
        LogActivity log = TestServer.open(home, R.id.btnList, LogActivity.class);
        ListView list = log.getListView();
        // Counts only data rows: the adapter count minus header and footer rows, which must be 1
        // for the one shot.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals("logbob", globalData.getgLogsData().get(0).getSendNick());
        // The entry for the received shot carries the action value "2".
        assertEquals("2", globalData.getgLogsData().get(0).getAction());

        int header = list.getHeaderViewsCount();
        // Position header is the first data row, here the only shot.
        tap(list, header);
        View viewer = log.findViewById(R.id.imageview_layout);
        // The viewer replaces the list, and waitFor keeps polling while the 3-second countdown
        // runs out and the list returns.
        waitFor(() -> viewer.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, log.findViewById(R.id.listview_layout).getVisibility());
        waitFor(() -> viewer.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, log.findViewById(R.id.listview_layout).getVisibility());
        // Marking the shot seen reaches the server in the background, so the test polls the
        // server's log until it reports done as "1".
        waitFor(() -> serverLog(me).contains("\"done\":\"1\""));

        // The seen shot offers a reply, which opens the paint screen to send straight back.
        waitFor(() -> list.getChildAt(header).findViewById(R.id.reply_layout).isShown()
                && list.getChildAt(header).findViewById(R.id.reply_layout).getWidth() > 0);
        // The reply area is clicked only once it is shown and laid out with a width, which is why
        // the wait above checks both.
        list.getChildAt(header).findViewById(R.id.reply_layout).performClick();
        assertOpened(PaintActivity.class, nextStarted());
        assertTrue(globalData.isDirectSend());
        // Reply mode sends directly, and only to the shot's sender.
        assertEquals(bob.get("userno"), globalData.getDirectFriendNo());
    }

    /** The log tab reads the saved log once: it spends its own reload flag and keeps a pending friends reload. */
    @Test
    public void logTabSpendsOnlyItsOwnReload() throws Exception {
        TestServer.logIn(TestServer.user("logonce", "secret1"));
        // A pending friends reload is set first, so the test can tell that building the log screen
        // clears only the logs flag.
        globalData.setgReloadFriendsData(true);
        Robolectric.buildActivity(LogActivity.class, new Intent()).setup();
        assertFalse(globalData.isgReloadLogsData());
        assertTrue(globalData.isgReloadFriendsData());
    }

    /** An open shot's sound: it is released when the log screen is destroyed. */
    @Test
    public void openShotsSoundIsReleasedWithTheScreen() throws Exception {
        Map<String, String> me = TestServer.user("logsnd", "secret1"), bob = TestServer.user("logsndbob", "secret1");
        // This shot carries a sound file and a show time of 5.
        TestServer.call("addshot2", creds(bob, "filename", "demo_image.jpg", "soundfilename", "sound_hello.wav", "flist", me.get("userno"), "show", "5"));
        TestServer.logIn(me);
        // Set before building the log screen, as in every test here that then waits for the log
        // list to fill.
        globalData.setmRefresh(true);
        ActivityController<LogActivity> screen = Robolectric.buildActivity(LogActivity.class, new Intent()).setup();
        LogActivity log = screen.get();
        waitFor(() -> globalData.getgLogsData() != null && globalData.getgLogsData().size() == 1);
        // The shadow player must have media info for a data source before that source can be used;
        // this registers the sound's full path with a 3000 ms length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(globalData.getgLogsData().get(0).getSoundFileFullPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        tap(log.getListView(), log.getListView().getHeaderViewsCount());
        // The player is the screen's private mMediaPlayer, read by reflection once the tap has
        // created it.
        waitFor(() -> ReflectionHelpers.getField(log, "mMediaPlayer") != null);
        MediaPlayer sound = ReflectionHelpers.getField(log, "mMediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sound).getState());
        screen.pause().stop().destroy();
        // END means the player was released when the screen was destroyed.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
    }

    /** Two shots, an image then a video: the image's countdown, ending while the video is open, leaves the video playing. */
    @Test
    public void earlierShotsEndLeavesOpenVideoPlaying() throws Exception {
        Map<String, String> me = TestServer.user("logvid", "secret1"), bob = TestServer.user("logvidbob", "secret1");
        // An image with a 2-second show, then a shot with a video file and a 10-second show, so
        // the image's countdown ends while the video is still open.
        TestServer.call("addshot2", creds(bob, "filename", "demo_image.jpg", "flist", me.get("userno"), "show", "2"));
        TestServer.call("addshot2", creds(bob, "filename", "demo_image.jpg", "videofilename", "event.jpg", "flist", me.get("userno"), "show", "10"));
        TestServer.logIn(me);
        globalData.setmRefresh(true);
        LogActivity log = Robolectric.buildActivity(LogActivity.class, new Intent()).setup().get();
        waitFor(() -> globalData.getgLogsData() != null && globalData.getgLogsData().size() == 2);
        // The server's order is not assumed: video is the index of the entry with a video file
        // name and the image is 1 - video. With video 0, the image row is header + 1 and the video
        // row is header.
        int video = globalData.getgLogsData().get(0).getVideoFileName() != null ? 0 : 1, header = log.getListView().getHeaderViewsCount();
        View viewer = log.findViewById(R.id.imageview_layout);
        tap(log.getListView(), header + 1 - video);
        waitFor(() -> viewer.getVisibility() == View.VISIBLE);
        // The image is closed by hand while its countdown keeps running.
        log.findViewById(R.id.close_button).performClick();
        tap(log.getListView(), header + video);
        ShadowVideoView player = shadowOf((VideoView) log.findViewById(R.id.videoView));
        waitFor(() -> player.getCurrentVideoState() == ShadowVideoView.START);
        // The image entry's delete flag marks its countdown as ended; the video must still be in
        // START and the viewer still shown.
        waitFor(() -> globalData.getgLogsData().get(1 - video).ismBoolDelete());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(View.VISIBLE, viewer.getVisibility());
    }

    /** Delete all logs: the delete button asks first, then empties the log on the server and on screen. */
    @Test
    public void deleteAllLogs() throws Exception {
        Map<String, String> me = TestServer.user("logdel", "secret1"), bob = TestServer.user("logdelbob", "secret1");
        // This shot has no show value.
        TestServer.call("addshot2", creds(bob, "filename", "demo_image.jpg", "flist", me.get("userno")));
        TestServer.logIn(me);
        globalData.setmRefresh(true);
        LogActivity log = Robolectric.buildActivity(LogActivity.class, new Intent()).setup().get();
        waitFor(() -> globalData.getgLogsData() != null && globalData.getgLogsData().size() == 1);

        // The delete button shows while the log has an entry.
        assertTrue(log.findViewById(R.id.btnDel).isShown());
        log.findViewById(R.id.btnDel).performClick();
        // The latest dialog is the confirmation; its OK button starts the delete.
        CustomDialogOrange confirm = (CustomDialogOrange) ShadowDialog.getLatestDialog();
        assertEquals(log.getString(R.string.alert_msg_dellog), confirm.getTextContent().getText().toString());
        confirm.getBtnOk().performClick();
        waitFor(() -> globalData.getgLogsData().isEmpty());
        // The completion notice is a second CustomDialogOrange, distinct from the confirmation;
        // get() throws if none was shown.
        Dialog done = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CustomDialogOrange && d != confirm).findFirst().get();
        assertEquals(log.getString(R.string.log_deletecomplete), ((CustomDialogOrange) done).getTextContent().getText().toString());
        // With no "id" key left in the server's reply, the log holds no entries.
        assertFalse(serverLog(me).contains("\"id\""));
    }

    /** The log's fetch refused by the server (a stale key) shows the app's failure toast. */
    @Test
    public void refusedFetchShowsFailure() throws Exception {
        Map<String, String> me = TestServer.user("logstale", "secret1");
        // The wrong userkey makes the server refuse getlog2.
        me.put("userkey", "stale");
        TestServer.logIn(me);
        globalData.setmRefresh(true);
        Activity log = Robolectric.buildActivity(LogActivity.class, new Intent()).setup().get();
        // Polls until any toast appears, then checks that it is the log failure message.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(log.getString(R.string.error_Failed_getLog), ShadowToast.getTextOfLatestToast());
    }

    /** The bottom tabs: the tabs of Log, Story and Friends open their screens (friends in friends mode); badges follow GlobalData. */
    @Test
    public void bottomTabsOpenScreensAndShowBadges() throws Exception {
        Map<String, String> me = TestServer.user("logtabs", "secret1"), bob = TestServer.user("logtabsbob", "secret1");
        TestServer.call("addshot2", creds(bob, "filename", "demo_image.jpg", "flist", me.get("userno")));
        TestServer.logIn(me);
        globalData.setmRefresh(true);
        // A new story flag and one pending friend make the story and friends badges light up.
        globalData.setmNewStory(true);
        globalData.setgFriendPendData(new ArrayList<>(Arrays.asList(new FriendsPendListData(new org.json.JSONObject("{\"userno\":\"9\",\"usernick\":\"pending\"}")))));

        LogActivity log = Robolectric.buildActivity(LogActivity.class, new Intent()).setup().get();
        // The new-log flag is set once the fetched log arrives, which the story and friends
        // screens below show as the log badge.
        waitFor(() -> globalData.ismNewLog());
        assertBadge(log, R.id.BtnStory, R.drawable.btn_shot_story_new);
        assertBadge(log, R.id.btnFriends, R.drawable.btn_shot_friends_new);
        // The arguments come in pairs: a tab view id, then the activity its click must start.
        assertTabs(log, R.id.BtnStory, StoryActivity.class, R.id.tabStory, StoryActivity.class, R.id.btnFriends, FriendsActivity.class,
                R.id.tabFriendsLayout, FriendsActivity.class, R.id.btnImage, PaintActivity.class, R.id.tabCameraLayout, PaintActivity.class,
                R.id.btnConfig, ConfigActivity.class, R.id.tabConfigLayout, ConfigActivity.class);

        Activity story = Robolectric.buildActivity(StoryActivity.class, new Intent()).setup().get();
        assertBadge(story, R.id.btnList, R.drawable.btn_shot_list_new);
        assertBadge(story, R.id.btnFriends, R.drawable.btn_shot_friends_new);
        assertTabs(story, R.id.btnList, LogActivity.class, R.id.tabLogLayout, LogActivity.class, R.id.btnFriends, FriendsActivity.class,
                R.id.tabFriendsLayout, FriendsActivity.class, R.id.btnImage, PaintActivity.class, R.id.tabCameraLayout, PaintActivity.class,
                R.id.btnConfig, ConfigActivity.class, R.id.tabConfigLayout, ConfigActivity.class);

        // Friends is opened in friends mode, the way the tabs open it.
        Intent tab = new Intent(globalData, FriendsActivity.class).putExtra("justfriends", true);
        Activity friends = Robolectric.buildActivity(FriendsActivity.class, tab).setup().get();
        assertBadge(friends, R.id.btnList, R.drawable.btn_shot_list_new);
        assertBadge(friends, R.id.BtnStory, R.drawable.btn_shot_story_new);
        assertTabs(friends, R.id.btnList, LogActivity.class, R.id.tabLogLayout, LogActivity.class, R.id.BtnStory, StoryActivity.class,
                R.id.tabStory, StoryActivity.class, R.id.btnImage, PaintActivity.class, R.id.tabCameraLayout, PaintActivity.class,
                R.id.btnConfig, ConfigActivity.class, R.id.tabConfigLayout, ConfigActivity.class);
    }

    /**
     * Compares the resource id that the button's background drawable was inflated from.
     */
    static void assertBadge(Activity screen, int button, int drawable) {
        assertEquals(drawable, shadowOf(screen.findViewById(button).getBackground()).getCreatedFromResId());
    }

    /** Clicks each tab (id, screen) and checks the screen it opens; the friends tab opens friends mode. */
    void assertTabs(Activity screen, Object... tabs) {
        for (int i = 0; i < tabs.length; i += 2) {
            // Cleared before each click, so the friends check proves the click itself set friends
            // mode.
            globalData.setJustFriends(false);
            screen.findViewById((Integer) tabs[i]).performClick();
            // Each call takes the next started intent off the queue, so every click must start
            // exactly one activity to keep the pairs lined up.
            Intent opened = nextStarted();
            assertOpened((Class<?>) tabs[i + 1], opened);
            if (tabs[i + 1] == FriendsActivity.class)
                assertTrue(opened.getBooleanExtra("justfriends", false) && globalData.isJustFriends());
        }
    }

    /**
     * Fetches the user's log from the server with count 300 and last 0 and returns the raw reply
     * text. Checked exceptions are wrapped because it is called inside waitFor lambdas, which a
     * BooleanSupplier cannot throw from.
     */
    static String serverLog(Map<String, String> u) {
        try {
            return TestServer.call("getlog2", creds(u, "count", "300", "last", "0"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Hands the polling to TestServer.waitFor.
     */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        TestServer.waitFor(done);
    }

    /**
     * Takes the next activity start off the application's queue, or null when none is left.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void assertOpened(Class<?> screen, Intent intent) {
        // Checked first so a missing start fails with the screen's name instead of a
        // NullPointerException on getComponent.
        assertTrue(screen.getSimpleName() + " not opened", intent != null);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }
}
