/*
 * Checks two screens reached from others. One is the profile picture opening a full-screen pager
 * that loads from the file server; the other is the pending-request screen opened from the friends
 * tab, where one request is accepted and the rest deleted. Started intents are read from the
 * application shadow and the next screen is built from them. Server state is confirmed with
 * getfriend calls that return raw text.
 */
package com.priravan.pictalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import com.priravan.pictalk.activity.FriendsActivity;
import com.priravan.pictalk.activity.FriendsPendActivity;
import com.priravan.pictalk.activity.ImagePagerActivity;
import com.priravan.pictalk.activity.PaintActivity;
import com.priravan.pictalk.activity.ProfileActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Screens: full-screen profile picture, pending requests. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Shared application object, fetched again in setUp.
     */
    private GlobalData globalData;

    @Before
    public void setUp() {
        globalData = TestServer.app();
    }

    /**
     * Reads from the application shadow, so a start made by any activity is seen.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void profilePictureOpensFullScreen() throws Exception {
        String pic = System.getProperty("pictalk.fileserver") + "/group_greetings.png";
        // The image list holds the picture's file-server URL and a null, giving the pager two
        // pages.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .putExtra("com.priravan.pictalk.universalimageloader.IMAGES", new ArrayList<>(Arrays.asList(pic, null)))
                .putExtra("com.priravan.pictalk.universalimageloader.FRIEND_NICKNAME", "bob");
        Activity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        profile.findViewById(R.id.profile_imageview).performClick();

        Intent opened = nextStarted();
        assertEquals(ImagePagerActivity.class.getName(), opened.getComponent().getClassName());
        Activity pager = Robolectric.buildActivity(ImagePagerActivity.class, opened).setup().get();
        ViewPager viewPager = (ViewPager) pager.findViewById(R.id.pager);
        assertEquals(2, viewPager.getAdapter().getCount());
        assertEquals(0, viewPager.getCurrentItem());
        // Waits until the first page has a drawable and its loading view is gone; a toast after
        // that would mean the load failed.
        TestServer.waitFor(() -> {
            View page = viewPager.getChildAt(0);
            return page != null && ((ImageView) page.findViewById(R.id.image)).getDrawable() != null
                    && page.findViewById(R.id.loading).getVisibility() == View.GONE;
        });
        assertNull("the picture failed to load", ShadowToast.getLatestToast());
    }

    @Test
    public void pendingRequestsAcceptedAndDeleted() throws Exception {
        Map<String, String> me = TestServer.user("pendme", "secret1");
        // With auto set to 0 for pendme, the two requests that follow must stay pending, as the
        // count of 2 below requires.
        TestServer.call("modconfig", "id", me.get("userno"), "userkey", me.get("userkey"), "ak", me.get("authkey"), "auto", "0");
        for (String nick : new String[] {"pendone", "pendtwo"}) {
            Map<String, String> u = TestServer.user(nick, "secret1");
            TestServer.call("addfriend2", "id", u.get("userno"), "userkey", u.get("userkey"), "ak", u.get("authkey"), "fname", "pendme");
        }
        // The home screen checks the requests after the sign-in; the friends tab's add button then opens them.
        PaintActivity home = TestServer.signIn("pendme", "secret1");
        // Waits until the home screen's check finds the new requests before the friends tab is
        // opened.
        TestServer.waitFor(() -> globalData.checkNewFriends());
        FriendsActivity friendsScreen = TestServer.open(home, R.id.btnFriends, FriendsActivity.class);
        friendsScreen.findViewById(R.id.btnAddFriends).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(friendsScreen).getNextStartedActivityForResult();
        assertEquals(FriendsPendActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The add button must open the pending screen for a result with request code 15.
        assertEquals(15, opened.requestCode);

        FriendsPendActivity pend = Robolectric.buildActivity(FriendsPendActivity.class, opened.intent).setup().get();
        ListView list = (ListView) pend.findViewById(R.id.friends_pend_listView);
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The nick in row 0 is read before accepting, because the row leaves the list afterwards.
        String accepted = globalData.getgFriendPendData().get(0).getUserNick();
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnAdd).performClick();
        TestServer.waitFor(() -> list.getAdapter().getCount() == 1);
        // Friends fetched with pend 1 must now include the accepted nick.
        String friends = TestServer.call("getfriend", "id", me.get("userno"), "userkey", me.get("userkey"), "ak", me.get("authkey"), "pend", "1");
        assertTrue(friends, friends.contains(accepted));

        // Delete, confirmed with the positive button, empties the list, after which pend 2 on the
        // server no longer lists the second requester.
        pend.findViewById(R.id.btnDelFriends).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> list.getAdapter().getCount() == 0);
        String left = TestServer.call("getfriend", "id", me.get("userno"), "userkey", me.get("userkey"), "ak", me.get("authkey"), "pend", "2");
        assertTrue(left, !left.contains("pendtwo"));
    }
}
