/*
 * Exercises the friend features end to end against the test server. Users are created and linked
 * with raw server calls, and then the screens are built and driven with taps, list gestures and
 * dialog buttons. Every test logs in through TestServer, so GlobalData holds the user's keys.
 * setUp gives the phone a SIM with country kr, and local numbers in the contacts are read against
 * that country. The phone book is a ContentProvider installed under the contacts authority. Server
 * work is asynchronous, so each check waits on a condition before it asserts.
 */
package com.priravan.pictalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.priravan.pictalk.activity.FbFriendActivity;
import com.priravan.pictalk.activity.FriendsActivity;
import com.priravan.pictalk.activity.PaintActivity;
import com.priravan.pictalk.activity.ProfileActivity;
import com.priravan.pictalk.activity.RecommendActivity;
import com.priravan.pictalk.activity.SearchFriendsActivity;
import com.priravan.pictalk.activity.TutoRecommendActivity;
import com.priravan.pictalk.common.CustomDialogOrange;
import com.priravan.pictalk.common.SessionManager;
import com.priravan.pictalk.data.FriendsListData;
import com.priravan.pictalk.data.GlobalData;
import com.priravan.pictalk.data.RecommendListData;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The friends jobs: the friends screen, adding and deleting friends, the find-friends hub, phone and contacts, invites. */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobsTest {

    /**
     * The application's shared state, fetched once per test; several tests compare its phone and
     * friend data with the session and the server.
     */
    private GlobalData globalData;

    @Before
    public void setUp() {
        globalData = TestServer.app();
        // Set before any screen is built, together with the justfriends extra that friendsScreen
        // puts on its intent.
        globalData.setJustFriends(true);
        TelephonyManager tm = (TelephonyManager) globalData.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM's country and number are read by phone registration and by the conversion of
        // contact numbers; j30 expects +82 10-5555-0001 to be saved as 821055550001.
        shadowOf(tm).setNetworkCountryIso("kr");
        shadowOf(tm).setLine1Number("+82 10-5555-0001");
    }

    /** Stands for the phone book: each contact has one mobile number. */
    public static class Contacts extends ContentProvider {
        /**
         * Each row is id, display name and number, filled by contacts() after the provider is
         * installed.
         */
        final List<String[]> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * The provider answers every contacts uri alike: selection args keep only the row whose id
         * equals args[0], and without args all rows are returned.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            for (String[] r : rows)
                if (args == null || args[0].equals(r[0])) {
                    Object[] row = new Object[projection.length];
                    // Columns are filled by name: a name ending in id gets the contact id,
                    // display_name the name, data1 the number, data2 the value 2, and any other
                    // column 1; e.g. projection {_id, display_name} over row {1, Ann, ...} gives
                    // {1, Ann}.
                    for (int i = 0; i < row.length; i++)
                        row[i] = projection[i].endsWith("id") ? r[0] : projection[i].startsWith("display_name") ? r[1]
                                : projection[i].equals("data1") ? r[2] : projection[i].equals("data2") ? "2" : "1";
                    c.addRow(row);
                }
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Installs a new provider under the contacts authority and adds name and number pairs with ids
     * "1", "2" and so on. An odd number of arguments throws on the last pair, and no arguments
     * leaves an empty phone book.
     */
    static void contacts(String... nameAndNumber) {
        Contacts p = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        for (int i = 0; i < nameAndNumber.length; i += 2)
            p.rows.add(new String[] {"" + (i / 2 + 1), nameAndNumber[i], nameAndNumber[i + 1]});
    }

    /**
     * Puts the user's id, userkey and ak pairs before the extra pairs; e.g. call("addfriend2", me,
     * "fname", "x") sends id, userkey, ak and then fname.
     */
    private static String call(String script, Map<String, String> u, String... more) throws Exception {
        String[] kv = new String[6 + more.length];
        String[] c = {"id", u.get("userno"), "userkey", u.get("userkey"), "ak", u.get("authkey")};
        System.arraycopy(c, 0, kv, 0, 6);
        System.arraycopy(more, 0, kv, 6, more.length);
        return TestServer.call(script, kv);
    }

    private static FriendsActivity friendsScreen() {
        // setup runs create, start and resume, so the screen has begun loading when it is
        // returned.
        return Robolectric.buildActivity(FriendsActivity.class, new Intent().putExtra("justfriends", true)).setup().get();
    }

    /** Drags the list down from its top, as the pull-to-refresh gesture. */
    static void pull(ListView list) {
        // The three events share one time; the move from y 10 to y 800 drags far enough to start
        // the refresh, and the up event releases it.
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 800, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 800, 0));
    }

    private static boolean shows(ListView list, String nick) {
        // Scans every adapter row for the nick; a missing adapter counts as not shown, so it can
        // be polled in waitFor before the list has loaded.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            if (nick.equals(((FriendsListData) list.getAdapter().getItem(i)).getUserNick())) return true;
        return false;
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Other dialog types, or no dialog at all, give the empty string, so calls to equals on
        // the result never meet null.
        return d instanceof CustomDialogOrange ? ((CustomDialogOrange) d).getTextContent().getText().toString() : "";
    }

    private static Intent nextStarted() {
        // Takes the next intent from the application-wide queue; each call removes one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void j23FriendsListRefreshes() throws Exception {
        // The friendship is made on the server before login, so the list that has just opened is
        // empty until a pull refreshes it.
        Map<String, String> me = TestServer.user("fj_list", "secret1");
        TestServer.user("fj_listbob", "secret1");
        call("addfriend2", me, "fname", "fj_listbob");
        TestServer.logIn(me);
        ListView list = friendsScreen().getListView();
        assertEquals(0, list.getAdapter().getCount());
        pull(list);
        TestServer.waitFor(() -> shows(list, "fj_listbob"));
    }

    @Test
    public void j25AddFriendByNickOrRefused() throws Exception {
        Map<String, String> me = TestServer.user("fj_add", "secret1");
        TestServer.user("fj_addee", "secret1");
        TestServer.logIn(me);
        FriendsActivity screen = friendsScreen();
        TextView field = (TextView) screen.findViewById(R.id.friends_add_editText);
        field.setText("fj_addee");
        // On success the row appears, a dialog confirms and the field is cleared.
        screen.findViewById(R.id.friends_add_button).performClick();
        TestServer.waitFor(() -> shows(screen.getListView(), "fj_addee"));
        assertEquals("Friend added.", dialogText());
        assertEquals("", field.getText().toString());

        field.setText("fj_nobody");
        screen.findViewById(R.id.friends_add_button).performClick();
        // An unknown nick ends in the not-found message instead of a new row.
        TestServer.waitFor(() -> dialogText().equals("No user with this nickname."));
    }

    @Test
    public void j26DeleteFriendByLongPress() throws Exception {
        Map<String, String> me = TestServer.user("fj_del", "secret1");
        TestServer.user("fj_delbob", "secret1");
        call("addfriend2", me, "fname", "fj_delbob");
        TestServer.logIn(me);
        ListView list = friendsScreen().getListView();
        pull(list);
        TestServer.waitFor(() -> shows(list, "fj_delbob"));
        // Calls the long-press listener directly with row 0's view; it opens an orange dialog
        // whose OK button deletes the friend.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        ((CustomDialogOrange) ShadowDialog.getLatestDialog()).getBtnOk().performClick();
        // The list must be empty and the deleted message shown; getfriend with pend 1 then shows
        // the server no longer lists the nick.
        TestServer.waitFor(() -> list.getAdapter().getCount() == 0 && dialogText().equals("Friend deleted."));
        assertTrue(!call("getfriend", me, "pend", "1").contains("fj_delbob"));
    }

    @Test
    public void j27ProfileFromRowAvatar() throws Exception {
        Map<String, String> me = TestServer.user("fj_prof", "secret1");
        Map<String, String> bob = TestServer.user("fj_profbob", "secret1");
        // The friend's phone is stored in full international form.
        call("modphone", bob, "phone", "821055550027");
        call("addfriend2", me, "fname", "fj_profbob");
        TestServer.logIn(me);
        ListView list = friendsScreen().getListView();
        pull(list);
        TestServer.waitFor(() -> shows(list, "fj_profbob"));
        // Tapping the first row's avatar opens that friend's profile.
        list.getAdapter().getView(0, null, list).findViewById(R.id.listrowImageView).performClick();

        Intent opened = nextStarted();
        assertEquals(ProfileActivity.class.getName(), opened.getComponent().getClassName());
        Activity profile = Robolectric.buildActivity(ProfileActivity.class, opened).setup().get();
        assertEquals("fj_profbob", ((TextView) profile.findViewById(R.id.tv_nick_value)).getText().toString());
        TextView phone = (TextView) profile.findViewById(R.id.txt_phone);
        assertEquals(View.VISIBLE, phone.getVisibility());
        // Only digits are compared: 821055550027 must show as 01055550027 under the kr SIM,
        // however it is grouped.
        assertTrue(phone.getText().toString(), phone.getText().toString().replaceAll("[^0-9]", "").equals("01055550027"));
        profile.findViewById(R.id.btnClose).performClick();
        assertTrue(profile.isFinishing());
    }

    /** Accepting in the hub: a request sent by one user and accepted in the other's hub shows in both friend lists. */
    @Test
    public void j28RequestAcceptedInHubShowsOnBothSides() throws Exception {
        Map<String, String> asker = TestServer.user("fj_asker", "secret1");
        Map<String, String> me = TestServer.user("fj_hub", "secret1");
        // auto 0 on the receiver keeps the request waiting in the hub's pending list, which holds
        // one row below.
        call("modconfig", me, "auto", "0");
        call("addfriend2", asker, "fname", "fj_hub");
        TestServer.logIn(me);
        FriendsActivity screen = friendsScreen();
        screen.findViewById(R.id.btnAddFriends).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SearchFriendsActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The friends screen opens the hub for a result with request code 20.
        assertEquals(20, opened.requestCode);

        SearchFriendsActivity hub = Robolectric.buildActivity(SearchFriendsActivity.class, opened.intent).setup().get();
        ListView pend = (ListView) hub.findViewById(R.id.friends_pend_listView);
        TestServer.waitFor(() -> pend.getAdapter() != null && pend.getAdapter().getCount() == 1);
        // Row 0's add button accepts, and the pending list empties when the server agrees.
        pend.getAdapter().getView(0, null, pend).findViewById(R.id.btnAdd).performClick();
        TestServer.waitFor(() -> pend.getAdapter().getCount() == 0);
        // The friends screen left behind only shows the asker after a pull.
        pull(screen.getListView());
        TestServer.waitFor(() -> shows(screen.getListView(), "fj_asker"));

        // Logging in as the asker and building a new friends screen checks the other side.
        TestServer.logIn(asker);
        ListView theirs = friendsScreen().getListView();
        pull(theirs);
        TestServer.waitFor(() -> shows(theirs, "fj_hub"));
    }

    /** A hub row first shown for a request without a phone, reused for one with a phone, shows that phone. */
    @Test
    public void j28ReusedRowShowsPhone() throws Exception {
        Map<String, String> me = TestServer.user("fj_pendrow", "secret1");
        call("modconfig", me, "auto", "0");
        // First a request without a phone, then one with a phone, so the pending list holds both.
        call("addfriend2", TestServer.user("fj_pendnone", "secret1"), "fname", "fj_pendrow");
        Map<String, String> withPhone = TestServer.user("fj_pendphone", "secret1");
        call("modphone", withPhone, "phone", "821055550028");
        call("addfriend2", withPhone, "fname", "fj_pendrow");
        TestServer.logIn(me);
        SearchFriendsActivity hub = Robolectric.buildActivity(SearchFriendsActivity.class).setup().get();
        ListView pend = (ListView) hub.findViewById(R.id.friends_pend_listView);
        TestServer.waitFor(() -> pend.getAdapter() != null && pend.getAdapter().getCount() == 2);
        // Row 0's view is passed back as the convertView for row 1, which is the recycling path.
        View row = pend.getAdapter().getView(0, null, pend);
        TextView phone = (TextView) pend.getAdapter().getView(1, row, pend).findViewById(R.id.listrowSubTitle);
        assertEquals(View.VISIBLE, phone.getVisibility());
        assertEquals("821055550028", phone.getText().toString());
    }

    @Test
    public void j30RegisterSimNumberThenRecommendations() throws Exception {
        Map<String, String> me = TestServer.user("fj_phone", "secret1");
        TestServer.logIn(me);
        SearchFriendsActivity hub = Robolectric.buildActivity(SearchFriendsActivity.class).setup().get();
        // The phone button reads the SIM number and asks for confirmation in an alert; OK saves
        // it.
        hub.findViewById(R.id.search_btn_phone).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> "Phone number saved.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The setUp number +82 10-5555-0001 is saved as 821055550001 in GlobalData, the session
        // and on the server.
        assertEquals("821055550001", globalData.getPhone());
        assertEquals("821055550001", new SessionManager(globalData).getPhone());
        assertTrue(TestServer.call("login2", "em", "fj_phone", "pass", TestServer.sha1("secret1")).contains("\"phone\":\"821055550001\""));
        // After saving, the hub goes on to the recommendations screen.
        assertEquals(RecommendActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void j31RecommendedFromContactsAdded() throws Exception {
        Map<String, String> bob = TestServer.user("fj_recbob", "secret1");
        call("modphone", bob, "phone", "821055550031");
        Map<String, String> me = TestServer.user("fj_rec", "secret1");
        TestServer.logIn(me);
        // Under the kr SIM the first contact's 010-5555-0031 must match the stored 821055550031,
        // and the second matches no user, so exactly one row is expected.
        contacts("Bob", "010-5555-0031", "Nobody", "010-5555-0099");
        RecommendActivity screen = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.recommend_listView);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnAdd).performClick();
        TestServer.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals("Friend added.", dialogText());
        // getfriend with pend 1 lists the added user on the server.
        assertTrue(call("getfriend", me, "pend", "1").contains("fj_recbob"));
        // Back finishes the screen with RESULT_OK for its caller.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** A recommended row reused for a user without a picture keeps the default frame when the earlier user's picture arrives. */
    @Test
    public void j31ReusedRowKeepsNoOtherPicture() throws Exception {
        Map<String, String> ann = TestServer.user("fj_recann", "secret1");
        call("modphone", ann, "phone", "821055550131");
        // Only the first user gets a picture.
        call("addpic", ann, "pic", "demo_image.jpg");
        call("modphone", TestServer.user("fj_reccid", "secret1"), "phone", "821055550132");
        TestServer.logIn(TestServer.user("fj_recpics", "secret1"));
        contacts("Ann", "010-5555-0131", "Cid", "010-5555-0132");
        ListView list = (ListView) Robolectric.buildActivity(RecommendActivity.class).setup().get().findViewById(R.id.recommend_listView);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 2);
        // Row order is not fixed, so pic is the index of the user with a picture and 1 - pic that
        // of the other.
        int pic = ((RecommendListData) list.getAdapter().getItem(0)).getPic() != null ? 0 : 1;
        View row = list.getAdapter().getView(pic, null, list);
        // The pictured user's view is reused for the user without a picture while its picture is
        // still loading.
        ImageView reused = (ImageView) list.getAdapter().getView(1 - pic, row, list).findViewById(R.id.listrowImageView);
        ImageView fresh = (ImageView) list.getAdapter().getView(pic, null, list).findViewById(R.id.listrowImageView);
        // A view made fresh for the pictured user shows when the picture has arrived.
        TestServer.waitFor(() -> shadowOf(fresh.getDrawable()).getCreatedFromResId() != R.drawable.frame_friends_profile_d);
        // The sleep and the looper idle let any late load for the reused view run before its
        // drawable is checked; it must still be the default frame.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.frame_friends_profile_d, shadowOf(reused.getDrawable()).getCreatedFromResId());
    }

    /** The home screen asks once, after a sign-in, to make friends of the users in the contacts; OK makes them. */
    @Test
    public void autoSearchFromContactsAskedOnceOnHome() throws Exception {
        Map<String, String> carol = TestServer.user("fj_autocarol", "secret1");
        call("modphone", carol, "phone", "821055550041");
        Map<String, String> me = TestServer.user("fj_auto", "secret1");
        // The contacts are set before sign-in, because the home screen searches them after it.
        contacts("Carol", "010-5555-0041", "Nobody", "010-5555-0099");
        PaintActivity home = TestServer.signIn("fj_auto", "secret1");
        assertEquals(1, asked(home).size());
        asked(home).get(0).getBtnOk().performClick();
        // OK adds the matching contact: the local database then holds one friend, the server lists
        // it, and the friends screen opened from home shows it.
        TestServer.waitFor(() -> globalData.getLogSQLiteHelper().getFriendsData().size() == 1);
        assertTrue(call("getfriend", me, "pend", "1").contains("fj_autocarol"));
        assertTrue(shows(TestServer.open(home, R.id.btnFriends, FriendsActivity.class).getListView(), "fj_autocarol"));

        // A second home screen in the same run must not ask again, so the count of shown questions
        // stays 1.
        Robolectric.buildActivity(PaintActivity.class).setup();
        assertEquals(1, asked(home).size());
    }

    /** The home screen's friend search questions shown so far. */
    private static List<CustomDialogOrange> asked(Activity home) {
        // Filters every dialog shown so far, not only the latest, by the first-search title, so a
        // repeated question would be counted.
        String title = home.getString(R.string.first_search_title);
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CustomDialogOrange)
                .map(d -> (CustomDialogOrange) d).filter(d -> title.equals(d.getTextTitle().getText().toString())).collect(Collectors.toList());
    }

    @Test
    public void j32TutorialNextInviteFinish() throws Exception {
        TestServer.logIn(TestServer.user("fj_tuto", "secret1"));
        // An empty phone book makes the tutorial show its empty layout.
        contacts();
        TutoRecommendActivity tuto = Robolectric.buildActivity(TutoRecommendActivity.class).setup().get();
        TestServer.waitFor(() -> tuto.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        tuto.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue("Back is swallowed", !tuto.isFinishing());
        // Next moves from the empty page to the invite page; a second Next finishes and sets the
        // first-login flag in the session.
        tuto.findViewById(R.id.btnNext).performClick();
        assertEquals(View.VISIBLE, tuto.findViewById(R.id.invite_layout).getVisibility());
        tuto.findViewById(R.id.btnNext).performClick();
        assertTrue(tuto.isFinishing());
        assertTrue(new SessionManager(globalData).getFirstLogin());
    }

    @Test
    public void j34KakaoInviteSendsToKakaoTalk() throws Exception {
        TestServer.logIn(TestServer.user("fj_kakao", "secret1"));
        SearchFriendsActivity hub = Robolectric.buildActivity(SearchFriendsActivity.class).setup().get();
        // The invite text comes from the server asynchronously, so the button is pressed only once
        // it is set.
        TestServer.waitFor(() -> globalData.getKakaoMessage() != null);
        hub.findViewById(R.id.search_btn_kakao).performClick();
        Intent sent = nextStarted();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The send intent is aimed at one messenger package and carries the invite text with the
        // user's nick.
        assertEquals("com.kakao.talk", sent.getPackage());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("fj_kakao invites you to PicTalk."));
    }

    /** Contacts join the friends list (called by the friends screen), and a contact is invited by SMS. */
    @Test
    public void j24j35ContactsListedAndInvitedBySms() throws Exception {
        TestServer.logIn(TestServer.user("fj_sms", "secret1"));
        contacts("Carol", "010-5555-0035");
        ListView list = friendsScreen().getListView();
        // The single contact is counted in gPhoneAddressTotal and listed as a phone-book row, not
        // as a server friend.
        TestServer.waitFor(() -> list.getAdapter().getCount() == 1 && globalData.getgPhoneAddressTotal() == 1);
        FriendsListData carol = (FriendsListData) list.getAdapter().getItem(0);
        assertTrue(carol.isPhoneAddress());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Friends from contacts", ((TextView) row.findViewById(R.id.group_name_text)).getText().toString());
        // SIM 1 sends it: on sdk 35 Robolectric has no SMS service to name the default SIM.
        ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", 1);
        // The invite asks for confirmation; OK sends a multipart message to the number held in the
        // contact's row.
        row.findViewById(R.id.btnSMSInvite).performClick();
        ((CustomDialogOrange) ShadowDialog.getLatestDialog()).getBtnOk().performClick();
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals(carol.getPhone(), sms.getDestinationAddress());
        // The parts joined together must equal the whole text, however it was split.
        assertEquals("fj_sms invites you to PicTalk.", String.join("", sms.getParts()));
    }

    /** Contacts with the dialling codes of Botswana, Gabon and Guinea-Bissau are listed as mobiles of those countries. */
    @Test
    public void contactsAbroadKeepTheirCountry() throws Exception {
        TestServer.logIn(TestServer.user("fj_abroad", "secret1"));
        // Numbers written with a plus keep their own dialling code despite the kr SIM, listed in
        // contact order; e.g. +241 06 03 12 34 becomes 2416031234, dropping the 0 after the code.
        contacts("Ama", "+241 06 03 12 34", "Bia", "+245 955 012 345", "Dineo", "+267 71 234 567");
        ListView list = friendsScreen().getListView();
        TestServer.waitFor(() -> list.getAdapter().getCount() == 3);
        List<String> phones = new ArrayList<>();
        for (int i = 0; i < 3; i++)
            phones.add(((FriendsListData) list.getAdapter().getItem(i)).getPhone());
        assertEquals(List.of("2416031234", "245955012345", "26771234567"), phones);
    }

    /** A user whose phone has Botswana's code is recommended from a contact written with +267. */
    @Test
    public void recommendedFromContactAbroad() throws Exception {
        // The user's phone is stored in the same form that contactsAbroadKeepTheirCountry expects
        // for the +267 contact.
        call("modphone", TestServer.user("fj_recdineo", "secret1"), "phone", "26771234567");
        TestServer.logIn(TestServer.user("fj_recabroad", "secret1"));
        contacts("Dineo", "+267 71 234 567");
        RecommendActivity screen = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.recommend_listView);
        // One row shows the contact's +267 number matched the stored number.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    }

    /** Facebook friends up to the Facebook SDK: the friends screen opens the Facebook friends list, which starts the SDK's login. */
    @Test
    public void j36FacebookFriendsStartSdkLogin() throws Exception {
        TestServer.logIn(TestServer.user("fj_fb", "secret1"));
        FriendsActivity screen = friendsScreen();
        // The friends screen opens the list for a result with request code 19.
        screen.findViewById(R.id.btnSendFacebook).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(FbFriendActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(19, opened.requestCode);
        // Setting up the list at once starts the SDK's login activity for a result.
        FbFriendActivity fb = Robolectric.buildActivity(FbFriendActivity.class, opened.intent).setup().get();
        ShadowActivity.IntentForResult login = shadowOf(fb).getNextStartedActivityForResult();
        assertEquals("com.facebook.LoginActivity", login.intent.getComponent().getClassName());
    }
}
