package com.priravan.pictalk.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.kakao.kinsight.sdk.android.KinsightSession;
import com.priravan.pictalk.R;
import com.priravan.pictalk.adapter.StoryViewAdapter;
import com.priravan.pictalk.async.LogAsync;
import com.priravan.pictalk.async.ModShotAsync;
import com.priravan.pictalk.common.CustomDialogOrange;
import com.priravan.pictalk.common.ImageDownload;
import com.priravan.pictalk.common.SessionManager;
import com.priravan.pictalk.common.UtilImage;
import com.priravan.pictalk.data.GlobalData;
import com.priravan.pictalk.data.StoryData;
import com.priravan.pictalk.data.StoryRead;
import com.priravan.pictalk.listener.EventListener;
import com.priravan.pictalk.listener.LogDataListener;
import com.priravan.pictalk.listener.StoryListener;
import com.priravan.pictalk.listener.onTimerListener;
import com.priravan.pictalk.viewholder.StoryViewHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Story screen: a two-column pull-to-refresh grid of stories plus a viewer that shows one story's
 * image and plays its sound or video. It is its own callback for the story fetches, the timers and
 * the downloads it starts, so those results come back to the methods below.
 */
public class StoryActivity extends Activity implements StoryListener, LogDataListener, onTimerListener, EventListener {

    protected static final String LOG_TAG = "StoryActivity";

    private GlobalData globalData;
    /**
     * Static and replaced by a new session on every onCreate, so it always refers to the latest
     * instance's session. onPause closes it and onResume reopens it.
     */
    public static KinsightSession kinsightSession;

    final String strCachePath = "data/data/com.priravan.pictalk/app_files";

    private PullToRefreshGridView mPullRefreshGridView;
    private GridView mGridView;
    private TextView mTextTitle;
    private boolean mBoolCreateRefresh;
    private boolean mImageDownloading;
    private StoryViewHolder mStoryViewHolder = null;
    private StoryViewAdapter mStoryRightAdapter;
    private StoryViewAdapter mStoryLeftAdapter;
    private boolean mBoolStory;
    private static boolean isScrolling = false;
    private int mImageTimerNumber;
    private Context mContext;
    private LogAsync mLogAsync;
    private Handler mHandler = null;
    private CustomDialogOrange mCustomDialog;
    private LinearLayout mListViewLayout;
    private LinearLayout mImageViewLayout;
    private LinearLayout mPlayLayout;
    private LinearLayout mImageLayout;
    private VideoView mVideoView;
    private TextView mImageTimerText;
    private Button mCloseButton;
    private Button mStoryDelete;
    private Button mReadCountButton;
    private StoryData mld;
    private CheckForLongPress mPendingCheckForLongPress;
    private boolean mHasPerformedLongPress;
    private int[] leftViewsHeights;
    private int[] rightViewsHeights;
    private boolean mBoolListClick;
    private MediaPlayer mMediaPlayer;
    private boolean mBoolPush;
    private boolean mBoolViewImage;
    private boolean mBoolEdit;
    private Drawable tmpBack;

    private Button mTabList;
    private Button mTabFriends;
    private Button mTabStory;
    private TextView mTabTextStory;
    private Button mTabCamera;
    private Button mTabConfig;

    private LinearLayout tabLogLayout;
    private LinearLayout tabConfigLayout;
    private LinearLayout tabCameraLayout;
    private LinearLayout tabFriendsLayout;

    /**
     * Static, so it outlives this activity and is shared by every instance. It holds the id of the
     * first item of the last non-empty fetch, and pull-up sends it as a string, so it must be
     * non-null by then.
     */
    private static Long lastNum;

    private TextView topTitleTextView;

    /**
     * Static handle to the most recently created instance, assigned in onCreate.
     */
    public static LogDataListener mStaticLogDataListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On these old versions the title bar is removed and the window made fullscreen.
        // requestWindowFeature only works before setContentView, so these lines must stay above
        // it.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_story2);

        mContext = this;

        globalData = (GlobalData) getApplication();

        kinsightSession = new KinsightSession(this.getApplicationContext());
        if (kinsightSession != null) {
            kinsightSession.open();
        }

        mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.grid_story_view);

        mGridView = mPullRefreshGridView.getRefreshableView();
        // A cache color hint of 0 keeps the grid from painting an opaque color behind rows while
        // scrolling.
        mGridView.setCacheColorHint(0);
        mGridView.setSelector(R.drawable.empty_selector);

        if (mGridView != null) {
            mGridView.setNumColumns(2);

            int dp = globalData.getgDpi();
            // Spacing is scaled from 50 px at 480 dpi and truncated to int. For example, 480 gives
            // 50, 320 gives 33 (from 33.3) and 240 gives 25.
            int m_size = (int) (50.0 * ((float) dp / 480));

            //spacing
            mGridView.setVerticalSpacing(m_size);
            mGridView.setHorizontalSpacing(m_size);
        }

        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
        // BOTH mode enables both callbacks: pulling down reloads from the top, and pulling up asks
        // for the entries after the last one shown.
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The label is only written to the log.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                Log.d(StoryActivity.class.getCanonicalName(), "onRefreshing..." + label);

                mLogAsync = new LogAsync(StoryActivity.this, mContext, StoryActivity.this);
                String getStory = "1";
                if (lastNum == null) lastNum = 0L;
                mLogAsync.getStoryPinter(globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(), "30", "0", getStory);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                mLogAsync = new LogAsync(StoryActivity.this, mContext, StoryActivity.this);
                String getStory = "1";
                // lastNum must be non-null here, because toString() is called on it below.
                if (lastNum == null) lastNum = 0L;
                // Pull-up needs at least one loaded item, because it pages from the id of the last
                // one. With an empty or null list no request is sent.
                if (globalData != null && globalData.getgStoryLeftData() != null && !globalData.getgStoryLeftData().isEmpty()) {
                    String start = globalData.getgStoryLeftData().get(globalData.getgStoryLeftData().size() - 1).getId();
                    mLogAsync.getStoryPinterWithStart(globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(), "30", start, lastNum.toString(), getStory);
                }

            }
        });

        mHandler = new Handler();

        mBoolEdit = false;
        mBoolPush = false;
        isScrolling = false;
        mBoolViewImage = false;
        mImageDownloading = false;

        // Defaults to false when the intent carries no "push" extra.
        mBoolPush = getIntent().getBooleanExtra("push", false);

        mBoolStory = true;

        mImageTimerText = (TextView) findViewById(R.id.tv_image_timer);
        mImageTimerText.setVisibility(View.GONE);

        // Exposes this instance through the static field for code that only holds the listener
        // type.
        mStaticLogDataListener = this;

        topTitleTextView = (TextView) findViewById(R.id.top_title_textview);
        topTitleTextView.setText("");

        View.OnTouchListener testTouchListener = new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event) {
                Button view = (Button) v ;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Set Background Color
                        tmpBack = view.getBackground();
                        view.setBackgroundColor(0xAA111111);
                        break;
                    case MotionEvent.ACTION_UP:
                        view.setBackgroundDrawable(tmpBack);
                        break;
                }

                return false;
            }
        };

        mCloseButton = (Button) findViewById(R.id.close_button);
        mCloseButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideImage();
            }
        });

        mStoryDelete = (Button) findViewById(R.id.btnDelete);
        mStoryDelete.setVisibility(View.GONE);

        mStoryDelete.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mld != null) {
                    // The shot id is parsed when the delete button is tapped, before the dialog
                    // opens. It is held final so the OK handler sends exactly this story's number.
                    final Integer shotNo = Integer.valueOf(mld.getShotId());

                    mCustomDialog = new CustomDialogOrange(mContext);
                    mCustomDialog.getTextTitle().setText(getString(R.string.del_story_title));
                    mCustomDialog.getTextContent().setText(getString(R.string.del_story_content));
                    mCustomDialog.getBtnOk().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The edit flag goes into this LogAsync. A successful delete comes
                            // back through onLogDelDataComplete, which refetches the stories.
                            mBoolEdit = true;

                            mLogAsync = new LogAsync(StoryActivity.this, mContext, StoryActivity.this, mBoolEdit);
                            mLogAsync.delStory(globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(), shotNo.toString());

                            mCustomDialog.dismiss();
                        }
                    });

                    mCustomDialog.show();
                }
            }
        });

        mReadCountButton = (Button) findViewById(R.id.btnReadCount);
        mReadCountButton.setVisibility(View.GONE);

        mTextTitle = (TextView) findViewById(R.id.txtTitle);

        mImageViewLayout = (LinearLayout) findViewById(R.id.imageview_layout);
        mListViewLayout = (LinearLayout) findViewById(R.id.listview_layout);

        mPlayLayout = (LinearLayout) findViewById(R.id.playLayout);
        mImageLayout = (LinearLayout) findViewById(R.id.image_layout);

        mVideoView = (VideoView) findViewById(R.id.videoView);

        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (globalData != null && globalData.getgStoryLeftData() != null) {
                    Log.e(LOG_TAG, "Data List Size : " + globalData.getgStoryLeftData().size());
                }
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    mStoryViewHolder = (StoryViewHolder) view.getTag();

                    if (mStoryViewHolder.progress != null) {
                        mStoryViewHolder.progress.stopSpinning();
                        mStoryViewHolder.progress.setVisibility(View.GONE);
                    }

                    if (mStoryViewHolder != null) {
                        if (!mStoryViewHolder.isDelete()) {
                            // A null, blank or literal "null" file name all mean the item has no
                            // image. Then the viewer is closed but showImage still runs for the
                            // item's data.
                            if (mStoryViewHolder.getFileName() != null && !mStoryViewHolder.getFileName().trim().isEmpty() && !mStoryViewHolder.getFileName().equals("null")) {
                                if (mStoryViewHolder.progress != null) {
                                    mStoryViewHolder.progress.spin();
                                    mStoryViewHolder.progress.setVisibility(View.VISIBLE);
                                }
                            }
                            else {
                                hideImage();
                            }

                            // Must be set before showImage. hideImage does nothing while this flag
                            // is false, so without it the viewer could not be closed again.
                            mBoolListClick = true;

                            showImage();
                        }
                        else {
                            // Delete Item
                            // Click an item which is not deleted after an item is deleted
                            if (mBoolListClick) {
                                hideImage();
                            }
                            return;
                        }
                    }
                    else {
                        if (mBoolListClick) {
                            hideImage();
                        }
                        return;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    mStoryViewHolder = (StoryViewHolder)view.getTag();

                    if (mStoryViewHolder.progress != null) {
                        mStoryViewHolder.progress.stopSpinning();
                        mStoryViewHolder.progress.setVisibility(View.GONE);
                    }

                    if (mStoryViewHolder != null) {
                        if (!mStoryViewHolder.isDelete()) {
                            if (mStoryViewHolder.getFiles() != null && mStoryViewHolder.getFiles().size() > 0) {
                                // An empty first file name counts as having nothing to show.
                                if (mStoryViewHolder.getFiles().get(0).equals("")) {
                                    if (mBoolListClick) {
                                        hideImage();
                                    }
                                    // Returning false reports the long press as not consumed.
                                    return false;
                                }
                            }
                            else {
                                if (mBoolListClick) {
                                    hideImage();
                                }
                                return false;
                            }

                            if (mStoryViewHolder.progress != null) {
                                mStoryViewHolder.progress.spin();
                                mStoryViewHolder.progress.setVisibility(View.VISIBLE);
                            }

                            mBoolListClick = true;

                            showImage();
                        }
                        else {
                            // Delete Item
                            // Click an item which is not deleted after an item is deleted
                            if (mBoolListClick) {
                                hideImage();
                            }
                            return false;
                        }
                    }
                    else {
                        if (mBoolListClick) {
                            hideImage();
                        }
                        return false;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // Also reached after a caught exception, so the long press counts as consumed in
                // that case too.
                return true;
            }

        });

        // The tabs are set up first, then the grid gets an adapter for data already in memory,
        // then a fresh fetch is started.
        setTabMemu();
        initLogsList();

        boolean refresh = false;

        if (globalData != null) {
            refresh = globalData.ismRefresh();
        }

        String getStory = "0";
        if (mBoolStory) {
            getStory = "1";
        }

        // mBoolStory is set true above, so the fetch always runs here and always asks with "1".
        if (refresh || mBoolStory) {
            mLogAsync = new LogAsync(this, mContext, this);
            mLogAsync.getStoryPinter(globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(), "30", "0", getStory);
            if (globalData != null) {
                // Clearing the flag stops onResume, which runs right after onCreate, from sending
                // the same request a second time.
                globalData.setmRefresh(false);
            }
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Opening this screen removes every notification this app has posted.
        notificationManager.cancelAll();
    }

    private void setTabMemu() {
        mTabList = (Button) findViewById(R.id.btnList);

        if (globalData != null) {
            // The log tab shows its "new" background only when global data reports new log
            // entries.
            if (globalData.ismNewLog()) {
                mTabList.setBackgroundResource(R.drawable.btn_shot_list_new);
            } else {
                mTabList.setBackgroundResource(R.drawable.btn_shot_list);
            }
        }
        else {
            mTabList.setBackgroundResource(R.drawable.btn_shot_list);
        }

        mTabList.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent itemIntent = new Intent(mContext, LogActivity.class);
                itemIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(itemIntent);

                overridePendingTransition(R.anim.fade, R.anim.hold);
                // Log, camera and config tabs finish this screen. The friends tabs do not, so this
                // screen stays on the back stack under friends.
                finish();
            }
        });

        mTabStory = (Button) findViewById(R.id.BtnStory);
        mTabStory.setBackgroundResource(R.drawable.pictalk_story_on);

        mTabTextStory = (TextView) findViewById(R.id.txtStory);
        mTabTextStory.setTextColor(Color.BLACK);

        mTabFriends = (Button) findViewById(R.id.btnFriends);
        if (globalData != null && mTabFriends != null) {
            if (globalData.ismNewFriends()) {
                mTabFriends.setBackgroundResource(R.drawable.btn_shot_friends_new);
            } else {
                mTabFriends.setBackgroundResource(R.drawable.btn_shot_friends);
            }
        }

        mTabFriends.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent itemIntent = new Intent(mContext, FriendsActivity.class);
                // The extra and the global flag are both set to the same value before the friends
                // screen starts.
                itemIntent.putExtra("justfriends", true);
                itemIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                if (globalData != null) {
                    globalData.setJustFriends(true);
                }

                startActivity(itemIntent);

                overridePendingTransition(R.anim.fade, R.anim.hold);
            }
        });

        mTabCamera = (Button) findViewById(R.id.btnImage);
        mTabCamera.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent itemIntent = new Intent(mContext, PaintActivity.class);
                // With SINGLE_TOP added, a PaintActivity already on top of the stack is reused
                // instead of being created again.
                itemIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                startActivity(itemIntent);

                overridePendingTransition(R.anim.fade, R.anim.hold);
                finish();
            }
        });

        mTabConfig = (Button) findViewById(R.id.btnConfig);
        mTabConfig.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent itemIntent = new Intent(mContext, ConfigActivity.class);
                itemIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(itemIntent);

                overridePendingTransition(R.anim.fade, R.anim.hold);
                finish();
            }
        });

        tabLogLayout = (LinearLayout) findViewById(R.id.tabLogLayout);
        tabLogLayout.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent itemIntent = new Intent(mContext, LogActivity.class);
                itemIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(itemIntent);
                overridePendingTransition(R.anim.fade, R.anim.hold);
                finish();
            }
        });

        tabConfigLayout = (LinearLayout) findViewById(R.id.tabConfigLayout);
        tabConfigLayout.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent itemIntent = new Intent(mContext, ConfigActivity.class);
                itemIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(itemIntent);

                overridePendingTransition(R.anim.fade, R.anim.hold);
                finish();
            }
        });

        tabCameraLayout = (LinearLayout) findViewById(R.id.tabCameraLayout);
        tabCameraLayout.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent itemIntent = new Intent(mContext, PaintActivity.class);
                itemIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                startActivity(itemIntent);

                overridePendingTransition(R.anim.fade, R.anim.hold);
                finish();
            }
        });

        tabFriendsLayout = (LinearLayout) findViewById(R.id.tabFriendsLayout);
        tabFriendsLayout.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent itemIntent = new Intent(mContext, FriendsActivity.class);
                itemIntent.putExtra("justfriends", true);
                itemIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                if (globalData != null) {
                    globalData.setJustFriends(true);
                }

                startActivity(itemIntent);

                overridePendingTransition(R.anim.fade, R.anim.hold);
            }
        });
    }

    @Override
    protected void onPause() {
        if (kinsightSession != null) {
            // Every time a session window is hidden, close its session
            kinsightSession.close();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        try {
            if (kinsightSession != null) {
                kinsightSession.open();
                kinsightSession.tagScreen("StoryActivity");
            }

            if (globalData != null) {
                SessionManager session = new SessionManager(mContext);
                // Login state is copied from the stored session into global data on every resume,
                // not only on the first start.
                if (session.checkLoginBySession()) {
                    globalData.setPass(session.getUserPass());
                    globalData.setAk(session.getAuthKey());
                    globalData.setUserKey(session.getUserKey());
                    globalData.setUserNo(session.getUserId());
                    globalData.setNick(session.getNick());

                    globalData.setPic1(session.getPic());
                    globalData.setThumbPic1(session.getPicS());

                    globalData.setmBoolPush(session.isPushStatus());
                    globalData.setmBoolAuto(session.isAutoAccept());
                    globalData.setmBoolDelPic(session.isPicDel());

                    globalData.setPhone(session.getPhone());

                    globalData.setmLogin(true);

                }
            }
            else {
                // Without application data the screen is sent back, finished and the process is
                // killed, so nothing after this block should be relied on in that case.
                moveTaskToBack(true);
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }


        try {
            boolean refresh = true;

            if (globalData != null) {
                refresh = globalData.ismRefresh();
            }

            // This refreshes only when another screen has set the refresh flag. The flag is
            // cleared right after, so the next resume does not fetch again.
            if (refresh) {
                mLogAsync = new LogAsync(this, mContext, this);
                String getStory = "1";
                mLogAsync.getStoryPinter(globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(), "30", "0", getStory);
                if (globalData != null) {
                    globalData.setmRefresh(false);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();
    }

    /**
     * Builds a new adapter over the global left list each time it is called. If that list is null,
     * the previous adapter stays in place.
     */
    public void initLogsList() {
        if (globalData.getgStoryLeftData() != null) {
            mStoryLeftAdapter = new StoryViewAdapter(this, globalData.getgStoryLeftData());
            mGridView.setAdapter(mStoryLeftAdapter);
        }
    }

    @SuppressWarnings("deprecation")
    private void showImage() throws FileNotFoundException, UnsupportedEncodingException {
        try {
            mBoolViewImage = true;

            int position = 0;

            // The image view's tag holds the item's index in the global list. An untagged view
            // falls back to index 0.
            if (mStoryViewHolder.getImg().getTag() != null) {
                position = (Integer) mStoryViewHolder.getImg().getTag();
            }

            mld = globalData.getgStoryLeftData().get(position);

            if (mld != null) {
                // The delete button is shown for the story's owner and also for user number "1".
                if (mld.getUserNo().equals(globalData.getUserNo())) {
                    mStoryDelete.setVisibility(View.VISIBLE);
                }
                else {
                    if (globalData.getUserNo().equals("1")) {
                        mStoryDelete.setVisibility(View.VISIBLE);
                    }
                    else {
                        mStoryDelete.setVisibility(View.GONE);
                    }
                }

                // The flag is set before any download starts, so repeated taps on the same item do
                // not start the downloads again.
                if (mld.isDownIng() != true) {
                    mld.setDownIng(true);

                    {
                        boolean b_next = false;

                        // Sound takes precedence over video; only one of them is downloaded for an
                        // item. The download is requested even when the file already exists on
                        // disk.
                        if (mld.getSoundFileName() != null && !mld.getSoundFileName().equals("") && !mld.getSoundFileName().equals("null")) {
                            File m_file = new File(mld.getSoundFileFullPath());
                            if (m_file.exists() && m_file.canRead()) b_next = true;

                            ImageDownload imgDown = new ImageDownload(mContext, this, "onFileDownloadComplete", mld.getSoundFileFullPath());
                            imgDown.downloadFile(mld.getSoundFileName(), mld.getSoundFileFullPath());
                        }
                        else if (mld.getVideoFileName() != null && !mld.getVideoFileName().equals("") && !mld.getVideoFileName().equals("null")) {
                            File m_file = new File(mld.getVideoFileFullPath());
                            if (m_file.exists() && m_file.canRead()) b_next = true;

                            ImageDownload imgDown = new ImageDownload(mContext, this, "onFileDownloadComplete", mld.getVideoFileFullPath());
                            imgDown.downloadFile(mld.getVideoFileName(), mld.getVideoFileFullPath());
                        }
                        else {
                            // With no sound or video, the image can load at once.
                            b_next = true;
                        }

                        // The image loads here only when the media is already readable on disk or
                        // there is none. Otherwise onFileDownloadComplete loads it after the
                        // download.
                        if (b_next) {
                            if (mld.getFileName() != null && !mld.getFileName().equals("") && !mld.getFileName().equals("null")) {
                                ImageDownload imgDown = new ImageDownload(mContext, this, "onOpenEventPage", mld.getFileFullPath());
                                if (mld.getFileName() != null) {
                                    mImageLayout.setTag(mld.getFileName());
                                    imgDown.loadImage(mImageLayout);
                                }
                            }
                        }
                    }
                }

                // This branch is for later taps, after onOpenEventPage has marked the item
                // downloaded.
                if (mld.isDownComplete() && mld.getDone().equals("0")) {
                    ShowImagePage();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless a list click opened the viewer. It returns to the grid and stops any
     * video and sound.
     */
    private void hideImage() {
        if (mBoolListClick) {
            mBoolViewImage = false;
            mBoolListClick = false;
            mImageLayout.setBackgroundDrawable(null);
            mImageViewLayout.setVisibility(View.GONE);
            mListViewLayout.setVisibility(View.VISIBLE);

            mImageDownloading = false;

            if (mStoryViewHolder != null) {
                if (mStoryViewHolder.progress != null) {
                    mStoryViewHolder.progress.stopSpinning();
                    mStoryViewHolder.progress.setVisibility(View.GONE);
                }
            }

            if (mld != null) {
                if (mVideoView != null) {
                    mVideoView.stopPlayback();
                    mVideoView.suspend();
                    mVideoView.setVisibility(View.GONE);
                }

                // A download still running when the viewer closes is started again on the next tap.
                if (!mld.isDownComplete()) {
                    mld.setDownIng(false);
                }

                // With mld cleared, the delete button and later callbacks no longer refer to the
                // closed story.
                mld = null;
            }

            // The player is released, not only stopped, so the next story starts with a fresh one.
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    }

    private void PlayVideo(String filename) {
        if (mVideoView != null) {
            try {
                mVideoView.setVisibility(View.GONE);
                mVideoView.setVisibility(View.VISIBLE);

                mVideoView.stopPlayback();
                mVideoView.suspend();

                File fp = new File(filename);
                long fLength = 0;
                // A missing or zero-length file is skipped silently. The view stays visible but
                // nothing plays.
                if (fp.exists()) fLength = fp.length();

                if(fLength > 0) {
                    mVideoView.setVideoPath(filename);
                    // The prepared listener turns on looping, so the video repeats until hideImage
                    // stops it.
                    mVideoView.setOnPreparedListener(onPrepared);
                    mVideoView.start();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Schedules CheckForLongPress after the system long-press timeout plus delayOffset ms. For
     * example, a 500 ms timeout with an offset of 100 fires after 600 ms. One runnable is reused
     * so removeLongPressCallback can cancel it.
     */
    private void postCheckForLongClick(int delayOffset) {
        mHasPerformedLongPress = false;

        if (mPendingCheckForLongPress == null) {
            mPendingCheckForLongPress = new CheckForLongPress();
        }

        mHandler.postDelayed(mPendingCheckForLongPress, ViewConfiguration.getLongPressTimeout() + delayOffset);
    }

    private void removeLongPressCallback() {
        // Clearing the flag also makes hideImage a no-op until the next click.
        mBoolListClick = false;
        if (mPendingCheckForLongPress != null) {
            mHandler.removeCallbacks(mPendingCheckForLongPress);
        }
    }

    /**
     * Always returns true, even when showImage throws.
     */
    public boolean performLongClick() {
        try {
            mBoolListClick = true;

            showImage();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return true;
    }

    private void performOneClick() {
        mStoryViewHolder = null;
    }

    @Override
    public void onTickExecute(TextView tv, Integer decrTime) {

    }

    @Override
    public void onFinishExecute(TextView tv, Integer decrTime) {

    }

    @Override
    public void onPushRefresh()
    {
        mLogAsync = new LogAsync(this, mContext, this);
        mLogAsync.getStoryPinter(globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(), "30", "0", "1");
    }

    /**
     * Every key handled here returns true at the end, including volume keys, which are applied by
     * hand below.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // While the viewer is open, back only closes it and stays on this screen.
                if (mBoolViewImage) {
                    hideImage();

                    return false;
                } else {
                    Intent itemIntent = new Intent(this, PaintActivity.class);
                    itemIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    try {
                        if (globalData != null && !mBoolStory) {
                            globalData.checkStartedItem();
                        }

                        // The sound player is released before leaving, so playback does not
                        // continue after this screen finishes.
                        if (mMediaPlayer != null) {
                            mMediaPlayer.stop();
                            mMediaPlayer.release();
                            mMediaPlayer = null;
                        }

                        startActivity(itemIntent);
                        finish();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
            case KeyEvent.KEYCODE_VOLUME_UP: {
                try {
                    AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    int currentVolume = audio.getStreamVolume( AudioManager.STREAM_MUSIC );
                    int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    Log.d(LOG_TAG, "CURRENT VOL = " + currentVolume + ", MAX VOL = " + maxVolume);
                    // Volume moves one step per key press and never past the maximum. For example,
                    // at 14 of 15 one press gives 15, and at 15 it stays at 15. FLAG_PLAY_SOUND
                    // plays the system feedback tone.
                    if(currentVolume < maxVolume) {
                        currentVolume += 1;
                        audio.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_PLAY_SOUND); // Set the new volume
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                try {
                    AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    int currentVolume = audio.getStreamVolume( AudioManager.STREAM_MUSIC );
                    Log.d(LOG_TAG, "CURRENT VOL = " + currentVolume);
                    // The volume never goes below 0.
                    if(currentVolume > 0) {
                        currentVolume-=1;
                        audio.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_PLAY_SOUND); // Set the new volume
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }
        }

        return true;
    }

    @Override
    public void onTickExecute(TextView tv, Integer decrTime, String id) {

    }

    @Override
    public void onFinishExecute(TextView tv, Integer decrTime, String id) {

    }

    @Override
    public void onLogDataGetComplete() {
        if (globalData != null) {
            // The reload flag and the rebuilt story data must be in global data before
            // initLogsList reads the list.
            globalData.setgReloadStoryData(true);
            globalData.setStoryData();
        }

        initLogsList();
    }

    @Override
    public void onLogDataGetFailure(String msg) {
        Toast.makeText(mContext, getString(R.string.error_Failed_getLog), Toast.LENGTH_SHORT).show();

        if (globalData != null) globalData.setgReloadStoryData(false);
    }

    @Override
    public void onLogDelDataComplete() {
        alert(getString(R.string.log_deletecomplete));

        // Each successful story delete also calls deleteChatAll on the local helper, then the
        // stories are fetched again with the edit flag set.
        if (globalData != null && globalData.getLogSQLiteHelper() != null) {
            globalData.getLogSQLiteHelper().deleteChatAll();
        }

        mLogAsync = new LogAsync(this, mContext, this, true);
        mLogAsync.getStoryPinter(globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(), "30", "0", "1");
    }

    private void alert(String msg) {
        mCustomDialog = new CustomDialogOrange(mContext, 1);
        mCustomDialog.getTextTitle().setText(R.string.app_name);
        mCustomDialog.getTextContent().setText(msg);

        mCustomDialog.show();
    }

    @Override
    public void onLogDelDataFailure(String msg) {
        if (msg != null) {
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLogCancel() {

    }

    @Override
    public void onLogCancelComplete() {

    }

    @Override
    public void onLogCancelFailure(String msg) {

    }

    @Override
    public void onLogDataGetComplete(ArrayList<StoryData> logData) {
        if (mPullRefreshGridView != null)
            mPullRefreshGridView.onRefreshComplete();

        if (logData != null && logData.size() > 0) {
            try {
                if (logData.get(0).getId() != null) {
                    // lastNum takes the id of the first item returned. For example, a first id of
                    // "1520" gives 1520. A non-numeric id is caught and leaves the previous value.
                    // An empty result does not change it.
                    lastNum = Long.valueOf(logData.get(0).getId());
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            if (lastNum == null) lastNum = 0L;

            Log.e(LOG_TAG, "log list size : " + logData.size() + " log last Num : " + lastNum);
        }

        if (globalData != null) {
            globalData.setgReloadStoryData(true);
        }

        // The adapter is rebuilt here, so the grid is refilled from the global list.
        initLogsList();

        if (mPullRefreshGridView != null)
            mPullRefreshGridView.onRefreshComplete();
    }

    @Override
    public void onFinishExecute(TextView tv, Integer decrTime, String id, boolean story) {
        final TextView m_tv = tv;
        final Integer m_decrTime = decrTime;
        final String m_id = id;

        // Timer callbacks may arrive off the main thread, so all view changes are posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_tv != null) {
                    m_tv.setText(String.valueOf(m_decrTime));
                    m_tv.setVisibility(View.GONE);

                    int nowId = Integer.parseInt(m_id);
                    // The viewer closes only when the finished timer belongs to the story being
                    // shown.
                    if (mImageTimerNumber == nowId) {
                        mStoryLeftAdapter.notifyDataSetChanged();
                        mStoryRightAdapter.notifyDataSetChanged();

                        hideImage();
                    }
                }

                try {
                    finalize();
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onModStoryComplete() {

    }

    @Override
    public void onModShotFailure() {

    }

    @Override
    public void onStoryReadComplete(ArrayList<StoryRead> storyReadList) {

    }

    @Override
    public void onStoryReadFailure(String msg) {

    }

    @Override
    public void onStoryReadComplete() {
        if (globalData != null && globalData.getgStoryLeftData() != null) {
            for (int i=0; i<globalData.getgStoryLeftData().size(); i++) {
                // Matching uses mld's shot id, so mld must still be set. That is why hideImage,
                // which clears it, runs only after the loop.
                if (globalData.getgStoryLeftData().get(i).getShotId().equals(mld.getShotId())) {
                    globalData.getgStoryLeftData().remove(i);

                    mStoryLeftAdapter.notifyDataSetChanged();
                }
            }
        }

        hideImage();

        mLogAsync = new LogAsync(this, mContext, this);
        String getStory = "1";
        mLogAsync.getStoryPinter(globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(), "30", "0", getStory);
    }

    @Override
    public void onGetPointComplete(int recount, int point) {

    }

    @Override
    public void onGetPointFailure(String msg) {

    }

    @Override
    public void onGetEventComplete(String title, String link, String create) {

    }

    public void showTick() {

    }

    public void showReadCount() {

    }


    /**
     * Shows the downloaded image full screen, then starts the read timer and plays the sound and
     * video.
     */
    public void ShowImagePage() throws FileNotFoundException, UnsupportedEncodingException {
        try {
            if (mld != null) {
                Bitmap thumbImage;

                thumbImage = UtilImage.SafeDecodeBitmapFile(mld.getFileFullPath());

                BitmapDrawable bd = new BitmapDrawable(thumbImage);
                mImageLayout.setBackgroundDrawable(bd);
                mImageViewLayout.setVisibility(View.VISIBLE);
                mListViewLayout.setVisibility(View.GONE);

                // Entries are packed in the order user number, user key, auth key, shot id, value.
                // If any one is null the count falls short of 5, and the timer and playback below
                // are skipped, so the array is never used with gaps.
                String[] params = new String[5];

                int p_count = 0;
                if (globalData.getUserNo() != null) {
                    params[p_count++] = globalData.getUserNo();
                }
                if (globalData.getUserKey() != null) {
                    params[p_count++] = globalData.getUserKey();
                }
                if (globalData.getAk() != null) {
                    params[p_count++] = globalData.getAk();
                }
                if (mld.getShotId() != null) {
                    params[p_count++] = mld.getShotId();
                }
                if (mld.getValue() != null) {
                    params[p_count++] = mld.getValue();
                }

                if (p_count == 5) {
                    mld.setmParams(params);
                    // The countdown is drawn in the timer view of the grid cell that was clicked.
                    mld.setmTimerTextView(mStoryViewHolder.timer);
                    mld.setmBoolStartTimer(true);
                    mld.setmBoolDelete(false);
                    mld.setmOnTimerListener(this);

                    // Any earlier player is released first, so only one sound plays at a time.
                    if (mMediaPlayer != null) {
                        mMediaPlayer.stop();
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                    }

                    try {
                        if (mld.getSoundFileFullPath() != null && !mld.getSoundFileFullPath().equals("") && !mld.getSoundFileFullPath().equals("null")) {
                            mMediaPlayer = new MediaPlayer();
                            mMediaPlayer.setDataSource(mld.getSoundFileFullPath());
                            // prepare() is synchronous and runs on the UI thread against a local
                            // file.
                            mMediaPlayer.prepare();
                            mMediaPlayer.setOnCompletionListener(onCompletionListener);
                            mMediaPlayer.start();
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Sound and video are independent. An item with both plays both.
                    try {
                        if (mld.getVideoFileFullPath() != null && !mld.getVideoFileFullPath().equals("") && !mld.getVideoFileFullPath().equals("null")) {
                            PlayVideo(mld.getVideoFileFullPath());
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                showTick();
                showReadCount();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called once the sound or video download finishes, and then loads the image. If the viewer
     * was closed meanwhile, mld is null and the exception is caught.
     */
    @Override
    public void onFileDownloadComplete() {
        try {
            if (mld.getFileFullPath() != null) {
                ImageDownload imgDown = new ImageDownload(mContext, this, "onOpenEventPage", mld.getFileFullPath());
                if (mld.getFileName() != null) {
                    mImageLayout.setTag(mld.getFileName());
                    imgDown.loadImage(mImageLayout);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOpenEventPage() {
        try {
            // The downComplete flag makes this run once per item. Later taps go through
            // ShowImagePage instead.
            if (mld != null && !mld.isDownComplete()) {
                mld.setDownComplete(true);
                mImageViewLayout.setVisibility(View.VISIBLE);
                mListViewLayout.setVisibility(View.GONE);

                String[] params = new String[5];

                int p_count = 0;
                if (globalData.getUserNo() != null) {
                    params[p_count++] = globalData.getUserNo();
                }
                if (globalData.getUserKey() != null) {
                    params[p_count++] = globalData.getUserKey();
                }
                if (globalData.getAk() != null) {
                    params[p_count++] = globalData.getAk();
                }
                if (mld.getShotId() != null) {
                    params[p_count++] = mld.getShotId();
                }
                if (mld.getValue() != null) {
                    params[p_count++] = mld.getValue();
                }

                if (p_count == 5) {
                    mld.setmParams(params);
                    mld.setmBoolDelete(false);

                    if (mMediaPlayer != null) {
                        mMediaPlayer.stop();
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                    }

                    if (mVideoView != null) {
                        // The video is stopped only when it is playing.
                        if (mVideoView.isPlaying()) {
                            mVideoView.stopPlayback();
                            mVideoView.suspend();
                        }
                    }

                    try {
                        if (mld.getSoundFileFullPath() != null && !mld.getSoundFileFullPath().equals("") && !mld.getSoundFileFullPath().equals("null")) {
                            mMediaPlayer = new MediaPlayer();
                            mMediaPlayer.setDataSource(mld.getSoundFileFullPath());
                            mMediaPlayer.prepare();
                            mMediaPlayer.setOnCompletionListener(onCompletionListener);
                            mMediaPlayer.start();
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if (mld.getVideoFileFullPath() != null && !mld.getVideoFileFullPath().equals("") && !mld.getVideoFileFullPath().equals("null")) {
                            PlayVideo(mld.getVideoFileFullPath());
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    showReadCount();

                    ModShotAsync msa = new ModShotAsync(this);
                    // Sends only the first four entries (user number, user key, auth key, shot id)
                    // with "0" as the last argument.
                    msa.modStory(params[0], params[1], params[2], params[3], "0");
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // The downloading flag is reset even when a step above throws.
            mImageDownloading = false;
        }
    }

    @Override
    public void onModStoryComplete(String readCount, String likeCount) {
        if (mld != null && readCount != null) {
        }
    }

    private MediaPlayer.OnPreparedListener onPrepared = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.setLooping(true);
        }

    };

    /**
     * The player is only stopped here. It keeps its resources until the next release in hideImage,
     * ShowImagePage, onOpenEventPage or back.
     */
    MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            mp.stop();
        }
    };

    /**
     * Marks that the long press fired. performLongClick always returns true, so the mark is always
     * set.
     */
    class CheckForLongPress implements Runnable {
        public void run() {
            if (performLongClick()) {
                mHasPerformedLongPress = true;
            }
        }
    }

    /**
     * Unlike the other overload, this keeps the current adapter and only notifies it, so the grid
     * is not rebuilt.
     */
    @Override
    public void onLogDataGetComplete(ArrayList<StoryData> logData,
            boolean up) {
        if (mPullRefreshGridView != null)
            mPullRefreshGridView.onRefreshComplete();

        if (logData != null && logData.size() > 0) {
            try {
                if (logData.get(0).getId() != null) {
                    lastNum = Long.valueOf(logData.get(0).getId());
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            if (lastNum == null) lastNum = 0L;

            Log.e(LOG_TAG, "log list size : " + logData.size() + " log last Num : " + lastNum);
        }

        if (globalData != null) {
            globalData.setgReloadStoryData(true);
        }

        if (mPullRefreshGridView != null) {
            mPullRefreshGridView.onRefreshComplete();
        }

        if (mStoryLeftAdapter != null) {
            mStoryLeftAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onGetKakaoMsgComplete(ArrayList<String> msg) {

    }

    @Override
    public void onGetKakaoMsgFailure(String msg) {

    }

	@Override
	public void onModShotFailure(String msg) {
		
	}
}
