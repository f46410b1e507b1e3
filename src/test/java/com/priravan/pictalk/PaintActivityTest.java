/*
 * Drives the paint screen end to end in Robolectric against the TestServer backend, with native
 * graphics so bitmaps hold real pixels. Each test creates its users on the server, signs one in,
 * and clicks through the paint, friends, sound and dialog screens. Results are read both from
 * views and from the server's raw log responses, which are checked with contains. Asynchronous
 * work is awaited with TestServer.waitFor, because idling the main looper is not enough on its
 * own. Two further tests go below the screens, into the video preview's camera release and the
 * sticker unzipper.
 */
package com.priravan.pictalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.priravan.pictalk.activity.FriendsActivity;
import com.priravan.pictalk.activity.PaintActivity;
import com.priravan.pictalk.activity.SoundGroupActivity;
import com.priravan.pictalk.activity.SoundListActivity;
import com.priravan.pictalk.common.PreviewVideo;
import com.priravan.pictalk.common.SessionManager;
import com.priravan.pictalk.common.UnZip;
import com.priravan.pictalk.common.UtilImage;
import com.priravan.pictalk.data.GlobalData;
import com.priravan.pictalk.data.SoundGroup;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The paint screen composes a shot and sends it, to picked friends or straight to one; the dub sound. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintActivityTest {

    /**
     * The application object from TestServer, fetched again for each test in setUp and shared with
     * every screen the test builds.
     */
    private GlobalData globalData;

    @Before
    public void setUp() {
        // Runs before each test, so every screen built later finds the session state from
        // setFirstLogin and the cache path already set on the shared application object.
        globalData = TestServer.app();
        new SessionManager(globalData).setFirstLogin();
        globalData.setCachePath(UtilImage.getCachePath(globalData));
    }

    /** Makes two friends on the server and logs the first in; returns the second. */
    private Map<String, String> friends(String me, String friend) throws Exception {
        Map<String, String> user = TestServer.user(me, "secret1"), other = TestServer.user(friend, "secret1");
        TestServer.call("addfriend2", "id", user.get("userno"), "userkey", user.get("userkey"), "ak", user.get("authkey"), "fname", friend);
        TestServer.logIn(user);
        return other;
    }

    /**
     * Returns the user's server log as raw JSON text, authenticated with that user's number, key
     * and auth key; the tests search it for sendnick and showtime fields.
     */
    private static String log(Map<String, String> user) throws Exception {
        return TestServer.call("getlog2", "id", user.get("userno"), "userkey", user.get("userkey"), "ak", user.get("authkey"));
    }

    /** Pulls the friends list down, which fetches the friends from the server, until it holds rows. */
    private static ListView pullFriends(Activity friends, int rows) throws InterruptedException {
        // The drag runs from y 10 to y 400 over 100 ms, a 390-pixel pull down the list. The wait
        // ends only when the adapter exists and holds exactly rows entries, so an extra or a
        // missing row makes it time out.
        ListView list = (ListView) friends.findViewById(android.R.id.list);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 400, 0));
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are both 0, so the only inputs that vary are the action and the
        // coordinates.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void albumPictureWithLineAndStickerReachesFriend() throws Exception {
        // Three users: the painter and two viewers, both befriended from the painter's side in the
        // loop below, so the send list later shows two friend rows.
        Map<String, String> me = TestServer.user("painter", "secret1"), friend = TestServer.user("viewer", "secret1"), second = TestServer.user("viewer2", "secret1");
        for (String f : new String[] {"viewer", "viewer2"})
            TestServer.call("addfriend2", "id", me.get("userno"), "userkey", me.get("userkey"), "ak", me.get("authkey"), "fname", f);
        // Stickers are loaded before sign-in so that the sticker pager's first page can be read
        // later in the test.
        globalData.loadSticker(globalData);
        PaintActivity paint = TestServer.signIn("painter", "secret1");
        // The home screen fetches the friends of the sign-in into the local table.
        TestServer.waitFor(() -> globalData.getLogSQLiteHelper().getFriendsData().size() == 2);

        // The Album button must start a pick intent for a result. The test answers it itself with
        // a 120 by 90 green PNG written to the cache directory, then idles the main looper so the
        // picture lands in the image view.
        paint.findViewById(R.id.btnAlbum).performClick();
        Intent pick = shadowOf(paint).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File album = new File(globalData.getCacheDir(), "album.png");
        Bitmap picture = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(album)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(paint).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
        shadowOf(Looper.getMainLooper()).idle();

        // A dark colour picked from the dialog: its button has width, the brush and the Colour button take it.
        paint.findViewById(R.id.btnChangeColor).performClick();
        // The dialog is laid out only after the looper idles, so the width check comes after the
        // idle; a zero width would mean the blue button cannot be seen.
        View blue = ShadowDialog.getLatestDialog().findViewById(R.id.btnColorBlue);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(blue.getWidth() > 0);
        blue.performClick();
        Button colour = paint.findViewById(R.id.btnChangeColor);
        // This is a contrast ratio of relative luminances. With white text, for example, (1.0 +
        // 0.05) / (0.0722 + 0.05) is about 8.6, well over the 4.5 required, while text as dark as
        // the blue would fail it.
        float text = Color.luminance(colour.getCurrentTextColor()), back = Color.luminance(Color.BLUE);
        assertTrue((Math.max(text, back) + 0.05f) / (Math.min(text, back) + 0.05f) >= 4.5f);

        View image = paint.findViewById(R.id.image);
        // A drag from the view's top-left corner to its bottom-right corner draws a diagonal
        // across the picture. The bitmap keeps its 120-pixel width, and the centre pixel (60, 45)
        // lies on that diagonal, so it must now be blue.
        touch(image, MotionEvent.ACTION_DOWN, 0, 0);
        touch(image, MotionEvent.ACTION_MOVE, image.getWidth(), image.getHeight());
        touch(image, MotionEvent.ACTION_UP, image.getWidth(), image.getHeight());
        Bitmap drawn = ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
        assertEquals(120, drawn.getWidth());
        assertEquals(Color.BLUE, drawn.getPixel(60, 45));

        // Picking the second sticker on the first page puts its tag at the head of the
        // recent-sticker list and adds it to the image layout beside the picture, giving two
        // children.
        paint.findViewById(R.id.stickerLayout).performClick();
        Dialog stickers = ShadowDialog.getLatestDialog();
        ViewPager pager = (ViewPager) stickers.findViewById(R.id.stickerPager);
        shadowOf(Looper.getMainLooper()).idle();
        // The grid is read only after the idle, once the pager has created its first page.
        GridView grid = (GridView) pager.getChildAt(0);
        View cell = grid.getAdapter().getView(1, null, grid);
        grid.performItemClick(cell, 1, 1);
        assertEquals(cell.getTag(), globalData.getRecentStickerList().get(0));
        assertEquals(2, ((ViewGroup) paint.findViewById(R.id.imageLayout)).getChildCount());

        paint.findViewById(R.id.btnTimer).performClick();
        // Choosing the third timer item makes the time label show 3. Stripping non-digits allows
        // the label to carry other text around the number, and the same 3 returns later as
        // showtime in the viewers' logs.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("3", ((TextView) paint.findViewById(R.id.txtTime)).getText().toString().replaceAll("[^0-9]", ""));

        // Send saves the composition to a non-empty file and opens the friends screen for a
        // result, passing the file's path as ImageFilename.
        paint.findViewById(R.id.btnSend).performClick();
        Intent send = shadowOf(paint).getNextStartedActivityForResult().intent;
        assertEquals(FriendsActivity.class.getName(), send.getComponent().getClassName());
        assertTrue(new File(send.getStringExtra("ImageFilename")).length() > 0);

        // Without a pull, the send list holds My story and both friends.
        FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class, send).setup().get();
        // Row 0 is My story; clicking rows 1 and 2 checks both friends before sending, and the
        // friends screen must answer RESULT_OK.
        ListView list = friends.getListView();
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        friends.findViewById(R.id.send_image_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(friends).getResultCode());
        // Each viewer's server log must show a shot from painter with a 3-second showtime. The
        // lambda wraps checked exceptions because waitFor takes a plain condition.
        for (Map<String, String> f : Arrays.asList(friend, second))
            TestServer.waitFor(() -> {
                try {
                    String log = log(f);
                    return log.contains("\"sendnick\":\"painter\"") && log.contains("\"showtime\":\"3\"");
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });

        // The send's completion refreshes my own log: the shot is in the local log.
        TestServer.waitFor(() -> globalData.getLogSQLiteHelper().getChatLogByCound(0, 300).stream()
                .anyMatch(row -> "viewer".equals(row.getRecvNick())));
        // Handing the send result back to the paint screen removes the sticker, leaving only the
        // picture in the image layout.
        shadowOf(paint).receiveResult(send, Activity.RESULT_OK, null);
        assertEquals(1, ((ViewGroup) paint.findViewById(R.id.imageLayout)).getChildCount());
    }

    @Test
    public void directSendFromFriendsRow() throws Exception {
        // Only the receiver is a friend, so the pulled list must end with exactly one row.
        Map<String, String> friend = friends("replier", "receiver");
        // Friends-only mode is set both on the shared application and in the intent extra the
        // friends screen receives.
        globalData.setJustFriends(true);
        FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class, new Intent().putExtra("justfriends", true)).setup().get();
        ListView list = pullFriends(friends, 1);
        // The row's own send button starts the paint screen directly, not for a result.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnSendImage).performClick();
        Intent open = shadowOf(friends).getNextStartedActivity();
        assertEquals(PaintActivity.class.getName(), open.getComponent().getClassName());

        PaintActivity paint = Robolectric.buildActivity(PaintActivity.class, open).setup().get();
        // In this direct mode Send starts no screen and sends at once. Afterwards the direct-send
        // flag must be off again, while the friend's server log shows the shot from replier.
        paint.findViewById(R.id.btnSend).performClick();
        assertNull(shadowOf(paint).getNextStartedActivity());
        assertTrue(!globalData.isDirectSend());
        TestServer.waitFor(() -> {
            try {
                return log(friend).contains("\"sendnick\":\"replier\"");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void dubSoundPickedShownAndCleared() throws Exception {
        // Logs dubpainter in with one friend before the paint screen is built.
        friends("dubpainter", "dubfriend");
        // The controller is kept so that this same paint screen can later be paused and given a
        // new intent.
        ActivityController<PaintActivity> controller = Robolectric.buildActivity(PaintActivity.class).setup();
        PaintActivity paint = controller.get();
        paint.findViewById(R.id.btnDub).performClick();
        Intent open = shadowOf(paint).getNextStartedActivity();
        assertEquals(SoundGroupActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<SoundGroupActivity> groups = Robolectric.buildActivity(SoundGroupActivity.class, open).setup();
        ListView groupList = (ListView) groups.get().findViewById(R.id.fbfriend_listView);
        TestServer.waitFor(() -> groupList.getAdapter() != null && groupList.getAdapter().getCount() > 0);
        // A group without an author still shows its title.
        globalData.getgSoundGroupData().add(new SoundGroup(new JSONObject("{\"id\":\"9\",\"title\":\"Mine\"}")));
        View mine = groupList.getAdapter().getView(groupList.getAdapter().getCount() - 1, null, groupList);
        assertEquals("Mine", ((TextView) mine.findViewById(R.id.listrowTitle)).getText().toString());
        // Opening group 0 starts the sound list; selecting its first sound must finish that
        // screen.
        groupList.performItemClick(groupList.getAdapter().getView(0, null, groupList), 0, 0);
        SoundListActivity sounds = Robolectric.buildActivity(SoundListActivity.class, shadowOf(groups.get()).getNextStartedActivity()).setup().get();
        ListView soundList = (ListView) sounds.findViewById(R.id.listSoundView);
        TestServer.waitFor(() -> soundList.getAdapter() != null && soundList.getAdapter().getCount() > 0);
        soundList.getAdapter().getView(0, null, soundList).findViewById(R.id.btnSelect).performClick();
        TestServer.waitFor(sounds::isFinishing);

        // Resuming the group screen after the selection makes it start the paint screen again.
        // Handing that intent to the paused paint screen shows the dub bar with the chosen sound's
        // title.
        groups.pause().resume();
        Intent back = shadowOf(groups.get()).getNextStartedActivity();
        assertEquals(PaintActivity.class.getName(), back.getComponent().getClassName());
        controller.pause().newIntent(back).resume();
        assertEquals(View.VISIBLE, paint.findViewById(R.id.dubView).getVisibility());
        assertEquals(globalData.getSelectSoundList().getTitle(), ((TextView) paint.findViewById(R.id.txtSoundTitle)).getText().toString());

        // The send intent must carry the selected sound's full file path and the sound flag "1".
        paint.findViewById(R.id.btnSend).performClick();
        Intent send = shadowOf(paint).getNextStartedActivityForResult().intent;
        assertEquals(globalData.getSelectSoundList().getSoundFileFullPath(), send.getStringExtra("SoundFileName"));
        assertEquals("1", send.getStringExtra("sound"));

        // Closing the dub clears the selection and hides the bar, and a fresh group screen then
        // starts nothing. Clearing the earlier started intents first makes sure that last check
        // sees only that new screen.
        paint.findViewById(R.id.btnDubClose).performClick();
        assertNull(globalData.getSelectSoundList());
        assertEquals(View.GONE, paint.findViewById(R.id.dubView).getVisibility());
        shadowOf(globalData).clearNextStartedActivities();
        SoundGroupActivity again = Robolectric.buildActivity(SoundGroupActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /** A recording the device can't make (no camcorder profile here): the camera is released, not left held. */
    @Test
    public void failedRecordingReleasesTheCamera() throws Exception {
        // The shutter adds the video preview as the camera layout's first child.
        TestServer.logIn(TestServer.user("recpainter", "secret1"));
        PaintActivity paint = Robolectric.buildActivity(PaintActivity.class).setup().get();
        paint.findViewById(R.id.btnShutter).performClick();
        PreviewVideo preview = (PreviewVideo) ((FrameLayout) paint.findViewById(R.id.cameraLayout)).getChildAt(0);
        // surfaceCreated is called by hand to run the preview's start. With no camcorder profile
        // the recording fails, and both the recorder and the camera fields must end null.
        preview.surfaceCreated(preview.getHolder());
        assertNull(preview.getmRecorder());
        assertNull(preview.getmCamera());
    }

    /** A sticker archive whose files lie in folders with no folder entries unzips into the folder it is given. */
    @Test
    public void stickerArchiveWithoutFolderEntriesUnzipsIntoItsFolder() throws Exception {
        File zip = new File(globalData.getCacheDir(), "stickers.zip"), into = new File(globalData.getCacheDir(), "stickers");
        // Writes two 3-byte entries under folders 0 and 1 without entries for the folders
        // themselves, so the unzipper has to create each parent folder.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[] {"0/s_1.png", "1/s_1.png"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(new byte[] {1, 2, 3});
            }
        }
        new UnZip(globalData, zip.getPath(), into.getPath()).unzip();
        // A length of 3 shows that each file was written in full at its path under the target
        // folder.
        assertEquals(3, new File(into, "0/s_1.png").length());
        assertEquals(3, new File(into, "1/s_1.png").length());
    }
}
