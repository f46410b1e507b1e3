/*
 * Exercises the story screens end to end against the replacement server. Each test makes its own
 * users there through TestServer, logs the app in as one of them and opens StoryActivity, then
 * waits for its asynchronous loads before asserting on the grid, on the viewer layout or on the
 * server's own story list. Stories are made either through the send screen or directly on the
 * server with story(). Two tests leave the server out and check only the local story table and the
 * story sort in GlobalData. Every wait goes through TestServer.waitFor, which runs the main looper
 * until the condition holds or fails the test.
 */
package com.priravan.pictalk;

import static com.priravan.pictalk.LogJobsTest.creds;
import static com.priravan.pictalk.LogJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.priravan.pictalk.activity.FriendsActivity;
import com.priravan.pictalk.activity.StoryActivity;
import com.priravan.pictalk.common.CustomDialogOrange;
import com.priravan.pictalk.data.GlobalData;
import com.priravan.pictalk.data.LogData;
import com.priravan.pictalk.data.StoryData;
import com.priravan.pictalk.db.THSQLiteOpenHelper;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The story jobs: post to my story, browse with paging, view (read count), delete mine. */
@RunWith(RobolectricTestRunner.class)
public class StoryJobsTest {

    /**
     * The application object, set again before each test; Robolectric gives each test a new one.
     */
    GlobalData globalData;

    @Before
    public void setUp() {
        globalData = TestServer.app();
    }

    /**
     * setup() runs create, start and resume, but the stories arrive later, so callers wait on the
     * grid's adapter before asserting.
     */
    StoryActivity openStories() {
        return Robolectric.buildActivity(StoryActivity.class, new Intent()).setup().get();
    }

    static GridView grid(Activity stories) {
        // The pull-to-refresh widget wraps the GridView; getRefreshableView returns the inner
        // grid, which holds the adapter and takes the taps.
        return ((PullToRefreshGridView) stories.findViewById(R.id.grid_story_view)).getRefreshableView();
    }

    static String story(Map<String, String> u) throws Exception {
        // flist holds only the poster's own user number.
        TestServer.call("addshot2", creds(u, "filename", "demo_image.jpg", "story", "1", "flist", u.get("userno")));
        String list = TestServer.call("getstory5", creds(u, "count", "1", "last", "0"));
        // Pulls the first shotid out of the newest story: a body with "shotid":"42" in it gives
        // 42. If the list has no shotid, the pattern does not match and the whole body comes back
        // unchanged.
        return list.replaceAll("(?s).*?\"shotid\":\"(\\d+)\".*", "$1");
    }

    /** Post to my story: row 0 ("my story") checked and sent posts the shot to my story, which then shows in the story grid. */
    @Test
    public void postShotToMyStory() throws Exception {
        Map<String, String> me = TestServer.user("storypost", "secret1");
        TestServer.logIn(me);
        globalData.setJustFriends(false);
        // A real 20×20 PNG in the cache directory gives FriendsActivity a file to send.
        File shot = new File(globalData.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(globalData, FriendsActivity.class).putExtra("ImageFilename", shot.getPath())
                .putExtra("FileType", "0").putExtra("timer", 5);
        FriendsActivity send = Robolectric.buildActivity(FriendsActivity.class, intent).setup().get();
        ListView list = send.getListView();
        // The position skips the list's header views, so this taps adapter row 0, the "my story"
        // row.
        tap(list, list.getHeaderViewsCount());
        assertTrue(globalData.getgFriendData().get(0).isChecked());
        send.findViewById(R.id.send_image_button).performClick();
        // The screen finishes as soon as send is clicked; the upload goes on in the background,
        // and its toast is what the next wait looks for.
        assertTrue(send.isFinishing());
        TestServer.waitFor(() -> send.getString(R.string.send_story_message_success).equals(ShadowToast.getTextOfLatestToast()));

        StoryActivity stories = openStories();
        // This user has posted only this one story, so a count of 1 means the story just sent has
        // loaded.
        TestServer.waitFor(() -> grid(stories).getAdapter() != null && grid(stories).getAdapter().getCount() == 1);
        assertEquals(me.get("userno"), globalData.getgStoryLeftData().get(0).getUserNo());
    }

    /** Browse with paging: the grid shows the first 30 stories; a pull-up appends the older ones. */
    @Test
    public void browseStoriesWithPaging() throws Exception {
        Map<String, String> me = TestServer.user("storypager", "secret1");
        // 32 stories: the first page holds 30, so the pull-up must bring the remaining 2 (30 + 2 =
        // 32).
        for (int i = 0; i < 32; i++)
            story(me);
        TestServer.logIn(me);
        StoryActivity stories = openStories();
        GridView grid = grid(stories);
        TestServer.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 30);

        // what the widget calls when the grid is pulled up at its end
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        // The listener that StoryActivity registered sits in the library's private field, so it is
        // read by reflection and called directly instead of faking a drag; the field name must
        // match the library in use.
        f.setAccessible(true);
        PullToRefreshBase<GridView> view = (PullToRefreshBase<GridView>) stories.findViewById(R.id.grid_story_view);
        ((PullToRefreshBase.OnRefreshListener2<GridView>) f.get(view)).onPullUpToRefresh(view);
        TestServer.waitFor(() -> grid.getAdapter().getCount() == 32);
    }

    /** View a story, then delete mine: a friend's story viewed counts as read on the server; my own story viewed can be deleted. */
    @Test
    public void viewStoryThenDeleteMine() throws Exception {
        Map<String, String> owner = TestServer.user("storyowner", "secret1"), viewer = TestServer.user("storyviewer", "secret1");
        // The viewer befriends the owner so that the owner's story is listed for the viewer; the
        // wait on a count of 1 below depends on it.
        TestServer.call("addfriend2", creds(viewer, "fname", "storyowner"));
        story(owner);

        TestServer.logIn(viewer);
        StoryActivity stories = openStories();
        GridView grid = grid(stories);
        TestServer.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        tap(grid, 0);
        TestServer.waitFor(() -> stories.findViewById(R.id.imageview_layout).getVisibility() == View.VISIBLE);
        // The delete button stays hidden while viewing someone else's story.
        assertEquals(View.GONE, stories.findViewById(R.id.btnDelete).getVisibility());
        // The read state is checked on the server: listed() asks again on each pass until the
        // story shows as done.
        TestServer.waitFor(() -> listed(viewer).contains("\"done\":\"1\""));
        stories.findViewById(R.id.close_button).performClick();
        // Close hides the viewer at once, without the looper having to run.
        assertEquals(View.GONE, stories.findViewById(R.id.imageview_layout).getVisibility());

        TestServer.logIn(owner);
        StoryActivity mine = openStories();
        GridView myGrid = grid(mine);
        TestServer.waitFor(() -> myGrid.getAdapter() != null && myGrid.getAdapter().getCount() == 1);
        tap(myGrid, 0);
        View delete = mine.findViewById(R.id.btnDelete);
        TestServer.waitFor(() -> delete.getVisibility() == View.VISIBLE);
        delete.performClick();
        // The delete click shows a confirmation dialog, which is the latest one shown; the cast
        // fails if that dialog is of another type.
        CustomDialogOrange confirm = (CustomDialogOrange) ShadowDialog.getLatestDialog();
        assertEquals(mine.getString(R.string.del_story_content), confirm.getTextContent().getText().toString());
        confirm.getBtnOk().performClick();
        TestServer.waitFor(() -> myGrid.getAdapter().getCount() == 0);
        assertEquals(View.GONE, mine.findViewById(R.id.imageview_layout).getVisibility());
        // The server is checked as well: its list for the owner no longer holds any shotid.
        assertFalse(TestServer.call("getstory5", creds(owner, "count", "30", "last", "0")).contains("\"shotid\""));
    }

    /** Stories kept on the device: one stored through the helper reads back from its story table. */
    @Test
    public void storyRowIsStoredAndReadBack() throws Exception {
        THSQLiteOpenHelper helper = globalData.getLogSQLiteHelper();
        LogData row = new LogData(new JSONObject("{\"id\":\"7\",\"userno\":\"3\",\"sendno\":\"3\",\"recvno\":\"4\",\"story\":\"hello\"}"));
        // A result above 0 means the row went in; the first row that getStoryByCound(0, 30) reads
        // back must then carry its story text.
        assertTrue(helper.addStoryLogDataUq(row, helper.getWritableDatabase()) > 0);
        assertEquals("hello", helper.getStoryByCound(0, 30).get(0).getStory());
    }

    /** Sorting stories: mine come first, and a story without a user number goes with the others. */
    @Test
    public void sortPutsMineFirstAndKeepsStoriesWithoutUser() throws Exception {
        globalData.setUserNo("3");
        globalData.setgReloadStoryData(true);
        // The input order is id 5 (no userno) and then id 6 (userno 3, the user set above); the
        // sorted list must put 6 first and still keep 5 instead of dropping it.
        globalData.setStoryDataSort(new ArrayList<>(Arrays.asList(new StoryData(new JSONObject("{\"id\":\"5\"}")),
                new StoryData(new JSONObject("{\"id\":\"6\",\"userno\":\"3\"}")))));
        assertEquals("6", globalData.getgStoryData().get(0).getId());
        assertEquals("5", globalData.getgStoryData().get(1).getId());
    }

    /** A story closed before its picture arrives opens on the next tap. */
    @Test
    public void storyClosedWhileLoadingOpensOnNextTap() throws Exception {
        Map<String, String> me = TestServer.user("storyagain", "secret1");
        story(me);
        TestServer.logIn(me);
        StoryActivity stories = openStories();
        GridView grid = grid(stories);
        TestServer.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        tap(grid, 0);
        // Closed right after the tap, before the looper has run, so the picture's load is still
        // pending.
        stories.findViewById(R.id.close_button).performClick();
        // the picture arrives after the close
        TestServer.waitFor(() -> stories.findViewById(R.id.image_layout).getBackground() != null);
        // The late picture must not reopen the viewer that was closed.
        assertEquals(View.GONE, stories.findViewById(R.id.imageview_layout).getVisibility());
        // A second tap on the same story must still open the viewer.
        tap(grid, 0);
        TestServer.waitFor(() -> stories.findViewById(R.id.imageview_layout).getVisibility() == View.VISIBLE);
    }

    /** The stories the server lists for u; one u has viewed is "done":"1". */
    static String listed(Map<String, String> u) {
        // Wraps the checked exception so the call can run inside the BooleanSupplier given to
        // waitFor.
        try {
            return TestServer.call("getstory5", creds(u, "count", "30", "last", "0"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
