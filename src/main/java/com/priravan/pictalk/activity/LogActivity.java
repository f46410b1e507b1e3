package com.priravan.pictalk.activity;

import android.annotation.SuppressLint;
import android.app.ListActivity;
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView.OnRefreshListener;
import com.kakao.kinsight.sdk.android.KinsightSession;
import com.priravan.pictalk.R;
import com.priravan.pictalk.adapter.LogViewAdapter;
import com.priravan.pictalk.async.LogAsync;
import com.priravan.pictalk.async.ModShotAsync;
import com.priravan.pictalk.common.CustomDialogOrange;
import com.priravan.pictalk.common.ImageDownload;
import com.priravan.pictalk.common.SessionManager;
import com.priravan.pictalk.common.UtilImage;
import com.priravan.pictalk.data.GlobalData;
import com.priravan.pictalk.data.LogData;
import com.priravan.pictalk.data.StoryData;
import com.priravan.pictalk.data.StoryRead;
import com.priravan.pictalk.listener.EventListener;
import com.priravan.pictalk.listener.LogDataListener;
import com.priravan.pictalk.listener.onTimerListener;
import com.priravan.pictalk.viewholder.LogViewHolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Shows the message log, or the story list when the "story" extra is true. Tapping an entry opens
 * it full screen and starts its countdown. When that entry's timer finishes, the full-screen view
 * closes again.
 */
@SuppressLint("NewApi")
public class LogActivity extends ListActivity implements LogDataListener, onTimerListener, EventListener
{
	protected static final String LOG_TAG = "LogActivity";

	public static KinsightSession kinsightSession;

	public static LogDataListener mStaticLogDataListener = null;
	private PullAndLoadListView mLogListView;
	private LogViewAdapter mLogAdapter;
	private Context mContext;
	private LogViewHolder mLogViewHolder;

	final String strCachePath = "data/data/com.priravan.pictalk/app_files";

	private Button mCloseButton;
	private Button mBtnDel;
	private Button mBtnGotoShot;

	private Button mTabCamera;
	private Button mTabStory;
	private Button mTabList;
	private Button mTabFriends;
	private Button mTabConfig;

	private Drawable tmpBack;

	private TextView mTextTitle;

	private LogData mld;

	private LinearLayout mDelLayout;
	private LinearLayout mImageViewLayout;
	private LinearLayout mImageLayout;
	private LinearLayout mListViewLayout;
	private LinearLayout mPlayLayout;

	private LinearLayout tabLogLayout;
	private LinearLayout tabStoryLayout;
	private LinearLayout tabCameraLayout;
	private LinearLayout tabFriendsLayout;
	private LinearLayout tabConfigLayout;

	private VideoView mVideoView;

	private boolean mBoolViewImage;
	private boolean mBoolEdit;
	private boolean mBoolCreateRefresh;
	private boolean mBoolListClick;
	private boolean mBoolPush;

	private TextView mImageTimerText;

	private int mImageTimerNumber;

	private TextView mTabTextList;

	private CustomDialogOrange mCustomDialog;
	private boolean mBoolStory;

	private LogAsync mLogAsync;

	private MediaPlayer mMediaPlayer = null;

	private boolean mHasPerformedLongPress;
	private CheckForLongPress mPendingCheckForLongPress;
	private Handler mHandler = null;

	private static boolean isScrolling = false;

	private TextView topTitleTextView;

	private GlobalData globalData;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature only takes effect before setContentView, so this block has to stay
		// above it.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		setContentView(R.layout.activity_log);

		mContext = LogActivity.this;

		kinsightSession = new KinsightSession(getApplicationContext());
		if (kinsightSession != null) {
			kinsightSession.open();
		}

		mHandler = new Handler();

		mBoolEdit = false;
		mBoolPush = false;
		isScrolling = false;

		mBoolViewImage = false;

		Intent recvIntent = getIntent();
		mBoolPush = recvIntent.getBooleanExtra("push", false);
		mBoolStory = recvIntent.getBooleanExtra("story", false);

		mImageTimerText = (TextView) findViewById(R.id.tv_image_timer);

		mStaticLogDataListener = this;

		topTitleTextView = (TextView) findViewById(R.id.top_title_textview);
		topTitleTextView.setText("");

		// Swaps in the pressed background on ACTION_DOWN and restores the saved one on ACTION_UP.
		// It returns false so the button's click listener still fires.
		View.OnTouchListener touch = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				Button b = (Button) v;
				int what = event.getAction();
				switch (what) {
				case MotionEvent.ACTION_DOWN:
					tmpBack = b.getBackground();
					b.setBackgroundResource(R.drawable.push_button_on);
					break;
				case MotionEvent.ACTION_UP:
					b.setBackgroundDrawable(tmpBack);
					break;
				}
				return false;
			}
		};

		// FLAG_SECURE keeps this window out of screenshots and off non-secure displays.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}

		mCloseButton = (Button) findViewById(R.id.close_button);
		mCloseButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hideImage();
			}
		});

		mDelLayout = (LinearLayout) findViewById(R.id.del_layout);
		mDelLayout.setVisibility(View.GONE);
		mTextTitle = (TextView) findViewById(R.id.txtTitle);
		mBtnDel = (Button) findViewById(R.id.btnDel);
		mBtnDel.setOnTouchListener(touch);
		mBtnDel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Deleting is offered only when there is at least one log entry.
				if (globalData != null && globalData.getgLogsData().size() > 0) {
					mCustomDialog = new CustomDialogOrange(mContext);
					mCustomDialog.getTextTitle().setText(
							getString(R.string.alert_msg_dellog_title));
					mCustomDialog.getTextContent().setText(getString(R.string.alert_msg_dellog));
					mCustomDialog.getBtnOk().setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// mBoolEdit is set before LogAsync is built because the constructor
							// receives it.
							mBoolEdit = true;

							// Any running timers are finished first, so their finish handling runs
							// before the logs are removed.
							checkStartedItem();

							mLogAsync = new LogAsync(LogActivity.this, mContext, LogActivity.this,
									mBoolEdit);
							mLogAsync.delLogs(globalData.getUserNo(), globalData.getUserKey(),
									globalData.getAk());

							mCustomDialog.dismiss();
						}
					});
					mCustomDialog.show();
				}
			}
		});

		mBtnGotoShot = (Button) findViewById(R.id.btnGotoShot);
		mBtnGotoShot.setOnTouchListener(touch);
		mBtnGotoShot.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (globalData != null) {
					globalData.checkStartedItem();
				}				
				
				Intent intent = new Intent(LogActivity.this, PaintActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				LogActivity.this.startActivity(intent);
				LogActivity.this.finish();

			}
		});

		mImageViewLayout = (LinearLayout) findViewById(R.id.imageview_layout);
		mImageLayout = (LinearLayout) findViewById(R.id.image_layout);
		mListViewLayout = (LinearLayout) findViewById(R.id.listview_layout);

		mPlayLayout = (LinearLayout) findViewById(R.id.playLayout);
		mVideoView = (VideoView) findViewById(R.id.videoView);

		mLogListView = (PullAndLoadListView) getListView();
		// This callback reads globalData, which is assigned a few lines below. The assignment
		// still happens before any user pull-to-refresh can occur.
		mLogListView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				mLogAsync = new LogAsync(LogActivity.this, mContext, LogActivity.this);
				String lastId, story;
				// lastId "0" requests from the newest entry. story "1" selects story entries
				// instead of messages.
				lastId = "0";
				story = "0";
				if (mBoolStory) {
					story = "1";
				}
				mLogAsync.getLogs(mLogListView, mLogAdapter, globalData.getUserNo(),
						globalData.getUserKey(), globalData.getAk(), globalData.getMAX_LOG_NUM(),
						lastId, story);
			}
		});

		// Every later use of globalData depends on the Application instance being a GlobalData.
		globalData = (GlobalData) getApplication();

		mLogListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mLogListView.setSelector(R.drawable.empty_selector);
		mLogListView.setDrawSelectorOnTop(false);
		mLogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// A row whose tag is null takes the branch that closes any open image.
					mLogViewHolder = (LogViewHolder) view.getTag();
					if (mLogViewHolder != null && mLogViewHolder.progress != null) {
						mLogViewHolder.progress.setVisibility(View.GONE);
					}

					// An entry opens only if it is not deleted and has a non-empty file name.
					// Every other case just closes whatever is open.
					if (mLogViewHolder != null) {
						// deleted or file not downloaded.
						if (mLogViewHolder.isDelete()) {
							if (mBoolListClick) {
								hideImage();
							}
						} else {
							if (mLogViewHolder.getFileName() != null) {
								if (!mLogViewHolder.getFileName().equals("")) {
									if (mLogViewHolder.progress != null) {
										mLogViewHolder.progress.setVisibility(View.VISIBLE);
									}
									mBoolListClick = true;

									showImage();
								} else {
									if (mBoolListClick) {
										hideImage();
									}
								}
							} else {
								if (mBoolListClick) {
									hideImage();
								}
							}
						}
					} else {
						if (mBoolListClick) {
							hideImage();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// Same decisions as the item click. Returning false when nothing opens leaves the long
		// click unconsumed.
		mLogListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					mLogViewHolder = (LogViewHolder) view.getTag();
					if (mLogViewHolder != null && mLogViewHolder.progress != null) {
						mLogViewHolder.progress.setVisibility(View.GONE);
					}

					if (mLogViewHolder != null) {
						// deleted or file not downloaded.
						if (mLogViewHolder.isDelete()) {
							if (mBoolListClick) {
								hideImage();
							}
							return false;
						} else {
							if (mLogViewHolder.getFileName() != null) {
								if (!mLogViewHolder.getFileName().equals("")) {
									if (mLogViewHolder.progress != null) {
										mLogViewHolder.progress.setVisibility(View.VISIBLE);
									}
									mBoolListClick = true;

									showImage();
								} else {
									if (mBoolListClick) {
										hideImage();
									}
									return false;
								}
							} else {
								if (mBoolListClick) {
									hideImage();
								}
								return false;
							}
						}
					} else {
						if (mBoolListClick) {
							hideImage();
						}
						return false;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// This is also reached after a caught exception, so the long click is consumed in
				// that case too.
				return true;
			}
		});

		// Only logs touches. Returning false leaves scrolling and item clicks to the list.
		mLogListView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					Log.d(LOG_TAG, "listview ontouch down");
					break;

				case MotionEvent.ACTION_UP:
					Log.d(LOG_TAG, "listview ontouch up");
					break;

				case MotionEvent.ACTION_MOVE:
					Log.d(LOG_TAG, "listview ontouch move");
					break;

				case MotionEvent.ACTION_CANCEL:
					Log.d(LOG_TAG, "listview ontouch cancel");
					break;
				}
				return false;
			}
		});

		mLogListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {

				// Set on every scroll callback. Only onCreate resets it, and it is static, so it
				// is shared across instances.
				isScrolling = true;

			}

		});

		setTabMemu();

		// In story mode the shared log data is not rebuilt here.
		if (globalData != null && !mBoolStory) {
			globalData.setLogData();
		}

		initLogsList();

		boolean refresh = false;
		if (globalData != null) {
			refresh = globalData.ismRefresh();
		}

		String lastId, getStory;
		lastId = "0";
		getStory = "0";
		if (mBoolStory) {
			getStory = "1";
		}

		// A pending refresh flag or story mode fetches up to MAX_LOG_NUM entries and clears the
		// flag.
		if (refresh || mBoolStory) {
			mLogAsync = new LogAsync(LogActivity.this, mContext, LogActivity.this);
			mLogAsync.getLogs(mLogListView, mLogAdapter, globalData.getUserNo(),
					globalData.getUserKey(), globalData.getAk(), globalData.getMAX_LOG_NUM(),
					lastId, getStory);
			if (globalData != null) {
				globalData.setmRefresh(false);
			}
		} else {
			// Otherwise only recently sent entries are fetched. For example, a count of 3 passes
			// "3" as the limit, and the count is then reset to 0 so it is not fetched twice.
			if (globalData != null && globalData.getgRecentSendCount() != null
					&& globalData.getgRecentSendCount() > 0) {
				mLogAsync = new LogAsync(LogActivity.this, mContext, LogActivity.this);
				mLogAsync.getLogs(mLogListView, mLogAdapter, globalData.getUserNo(),
						globalData.getUserKey(), globalData.getAk(),
						globalData.getgRecentSendCount().toString(), lastId, getStory);

				globalData.setgRecentSendCount(0);
			}
		}

		NotificationManager notificationManager = (NotificationManager) getSystemService(
				Context.NOTIFICATION_SERVICE);
		// Opening this screen clears every notification posted by the app.
		notificationManager.cancelAll();
	}

	private void setTabMemu() {
		mTabStory = (Button) findViewById(R.id.BtnStory);
		if (globalData != null) {
			if (globalData.ismNewStory()) {
				mTabStory.setBackgroundResource(R.drawable.btn_shot_story_new);
			} else {
				mTabStory.setBackgroundResource(R.drawable.btn_shot_story);
			}
		} else {
			mTabStory.setBackgroundResource(R.drawable.btn_shot_story);
		}

		mTabStory.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, StoryActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
				LogActivity.this.finish();
			}
		});

		tabStoryLayout = (LinearLayout) findViewById(R.id.tabStory);
		tabStoryLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, StoryActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
				LogActivity.this.finish();
			}
		});

		mTabList = (Button) findViewById(R.id.btnList);
		mTabList.setBackgroundResource(R.drawable.pictalk_message_on);
		mTabTextList = (TextView) findViewById(R.id.txtMessage);
		mTabTextList.setTextColor(Color.BLACK);

		mTabFriends = (Button) findViewById(R.id.btnFriends);
		if (globalData != null && mTabFriends != null) {
			if (globalData.ismNewFriends()) {
				mTabFriends.setBackgroundResource(R.drawable.btn_shot_friends_new);
			} else {
				mTabFriends.setBackgroundResource(R.drawable.btn_shot_friends);
			}
		}
		mTabFriends.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, FriendsActivity.class);
				intent.putExtra("justfriends", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if (globalData != null) {
					globalData.setJustFriends(true);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}
		});

		mTabCamera = (Button) findViewById(R.id.btnImage);
		mTabCamera.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PaintActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
				LogActivity.this.finish();
			}
		});

		mTabConfig = (Button) findViewById(R.id.btnConfig);
		mTabConfig.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ConfigActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
				LogActivity.this.finish();
			}
		});

		tabConfigLayout = (LinearLayout) findViewById(R.id.tabConfigLayout);
		tabConfigLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ConfigActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
				LogActivity.this.finish();
			}
		});

		tabCameraLayout = (LinearLayout) findViewById(R.id.tabCameraLayout);
		tabCameraLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PaintActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
				LogActivity.this.finish();
			}
		});

		tabFriendsLayout = (LinearLayout) findViewById(R.id.tabFriendsLayout);
		tabFriendsLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, FriendsActivity.class);
				intent.putExtra("justfriends", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if (globalData != null) {
					globalData.setJustFriends(true);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}

		});
	}

	/**
	 * Calls onFinish directly on each running timer, so each item's finish handling runs now
	 * instead of at expiry. Requires globalData to be non-null.
	 */
	public void checkStartedItem() {
		if (globalData.getgLogsData() != null) {
			for (int i = 0; i < globalData.getgLogsData().size(); i++) {
				if (globalData.getgLogsData().get(i).ismBoolStartTimer()) {
					globalData.getgLogsData().get(i).getmCountDownTimer().onFinish();
				}
			}
		}

	}

	@Override
	protected void onPause() {
		if (kinsightSession != null) {
			kinsightSession.close();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The sound of the last opened entry is released with the screen.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		// A newer log screen may have taken the push listener already.
		if (mStaticLogDataListener == this) {
			mStaticLogDataListener = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		try {

			// Any video left from before the pause is stopped and hidden.
			mVideoView.suspend();
			mVideoView.setVisibility(View.GONE);
			
			if (kinsightSession != null) {
				kinsightSession.open();
				kinsightSession.tagScreen("LogActivity");
			}
	
			// Copies the stored login session into globalData on every resume. If globalData is
			// missing, the process is ended instead.
			if (globalData != null) {
				SessionManager sessionManager = new SessionManager(mContext);
				if (sessionManager.checkLoginBySession()) {
					globalData.setPass(sessionManager.getUserPass());
					globalData.setAk(sessionManager.getAuthKey());
					globalData.setUserKey(sessionManager.getUserKey());
					globalData.setUserNo(sessionManager.getUserId());
					globalData.setNick(sessionManager.getNick());
					globalData.setPic1(sessionManager.getPic());
					globalData.setThumbPic1(sessionManager.getPicS());
					globalData.setmBoolPush(sessionManager.isPushStatus());
					globalData.setmBoolAuto(sessionManager.isAutoAccept());
					globalData.setmBoolDelPic(sessionManager.isPicDel());
					globalData.setPhone(sessionManager.getPhone());
	
					globalData.setmLogin(true);
				}
			} else {
				moveTaskToBack(true);
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		boolean refresh = false;
		try {
			if (globalData != null) {
				refresh = globalData.ismRefresh();
			}
			if (refresh) {
				mLogAsync = new LogAsync(LogActivity.this, mContext, LogActivity.this);
				// This call omits the story argument that the onCreate fetch passes.
				mLogAsync.getLogs(mLogListView, mLogAdapter, globalData.getUserNo(),
						globalData.getUserKey(), globalData.getAk(), globalData.getMAX_LOG_NUM(),
						"0");
				if (globalData != null) {
					globalData.setmRefresh(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onResume();
	}
	
	
	
	/**
	 * initial log data.
	 */
	public void initLogsList() {
		// Builds a new adapter on every call. If the list is null, the previous adapter stays in
		// place.
		if (globalData.getgLogsData() != null) {
			mLogAdapter = new LogViewAdapter(mContext, globalData.getgLogsData());
			mLogListView.setAdapter(mLogAdapter);
		}
	}

	private void showImage() throws FileNotFoundException, UnsupportedEncodingException {
		try {
			mBoolViewImage = true;
			int position = 0;
			// The list position comes from the timer view's tag. If that tag is missing, position
			// 0 is used.
			if (mLogViewHolder.getTimer().getTag() != null) {
				position = (Integer) mLogViewHolder.getTimer().getTag();
			}
			mld = globalData.getgLogsData().get(position);

			if (mld != null) {
				// The entry id must be numeric. Timer callbacks compare their id against this
				// value to decide whether the open entry has finished.
				mImageTimerNumber = Integer.parseInt(mld.getId());
				mImageTimerText.setText(String.valueOf(mld.getmDecrTime()));

				// isDownIng is set before any download starts, so repeated taps do not start a
				// second download.
				if (!mld.isDownIng()) {
					mld.setDownIng(true);
					// 사운드 다운로드
					if (mld.getSoundFileFullPath() != null
							&& !mld.getSoundFileFullPath().equals("")) {
						// "onFileDownloadComplete" matches the method of that name below, and
						// "onOpenEventPage" matches onOpenEventPage. Keep these strings in step
						// with the method names.
						ImageDownload soundDown = new ImageDownload(mContext, this,
								"onFileDownloadComplete", mld.getSoundFileName());
						soundDown.downloadFile(mld.getSoundFileName(), mld.getSoundFileFullPath());
						// 비디오 다운로드
					} else if (mld.getVideoFileFullPath() != null
							&& !mld.getVideoFileFullPath().equals("")
							&& !mld.getVideoFileFullPath().equals("null")) {
						ImageDownload videoDown = new ImageDownload(mContext, this,
								"onFileDownloadComplete", mld.getVideoFileName());
						videoDown.downloadFile(mld.getVideoFileName(), mld.getVideoFileFullPath());
					} else {
						ImageDownload imgDown = new ImageDownload(mContext, this,
								"onOpenEventPage", mld.getFileFullPath());
						if (mld.getFileName() != null) {
							mImageLayout.setTag(mld.getFileName());
							imgDown.loadImage(mImageLayout);
						}
					}
				}

				// An entry that is already downloaded and still has done "0" is shown straight
				// away without downloading again.
				if (mld.isDownComplete() && mld.getDone().equals("0")) {
					ShowImagePage();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void hideImage() {
		// Does nothing unless an entry was opened from the list.
		if (mBoolListClick) {
			mBoolViewImage = false;
			mBoolListClick = false;

			mImageLayout.setBackgroundDrawable(null);
			mImageViewLayout.setVisibility(View.GONE);
			mListViewLayout.setVisibility(View.VISIBLE);

			if (mLogViewHolder != null && mLogViewHolder.progress != null) {
				mLogViewHolder.progress.setVisibility(View.GONE);
			}
			
			if (mld != null) {
				// For video entries, closing also stops playback and finishes the timer at once.
				if (mld.getVideoFileFullPath()!= null
						&& !mld.getVideoFileFullPath().isEmpty() 
						&& !mld.getVideoFileFullPath().equals("null")) {
					if (mVideoView != null) {
						mVideoView.stopPlayback();
						mVideoView.suspend();
						mVideoView.setOnPreparedListener(null);
					}
					mld.getmCountDownTimer().onFinish();
				}
			}
		}
	}

	/**
	 * Fires after the system long-press timeout plus delayOffset milliseconds. It reuses one
	 * runnable so removeLongPressCallback can cancel it.
	 */
	private void postCheckForLongClick(int delayOffset) {
		mHasPerformedLongPress = false;
		if (mPendingCheckForLongPress == null) {
			mPendingCheckForLongPress = new CheckForLongPress();
		}
		mHandler.postDelayed(mPendingCheckForLongPress,
				ViewConfiguration.getLongPressTimeout() + delayOffset);
	}

	class CheckForLongPress implements Runnable {
		public void run() {
			if (performLongClick()) {
				mHasPerformedLongPress = true;
			}
		}
	}

	private void removeLongPressCallback() {
		mBoolListClick = false;
		if (mPendingCheckForLongPress != null) {
			mHandler.removeCallbacks(mPendingCheckForLongPress);
		}
	}

	/**
	 * Always reports the long press as handled, even when showImage fails.
	 */
	public boolean performLongClick() {
		try {
			mBoolListClick = true;

			showImage();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return true;
	}

	private void performOneClick() {
		mLogViewHolder = null;
	}

	/**
	 * Marks the data for reload and rebuilds the shared log data before the adapter is recreated
	 * from it.
	 */
	@Override
	public void onLogDataGetComplete() {

		if (mLogListView != null) {
			mLogListView.onRefreshComplete();
		}
		
		if (globalData != null) {
			globalData.setgReloadLogsData(true);
			globalData.setLogData();
		}

		initLogsList();

		if (mLogListView != null) {
			mLogListView.onRefreshComplete();
		}
	}

	@Override
	public void onLogDataGetFailure(String message) {
		Toast.makeText(mContext, getString(R.string.error_Failed_getLog), Toast.LENGTH_SHORT).show();
		if (globalData != null) {
			globalData.setgReloadLogsData(false);
		}
		if (mLogListView != null) {
			mLogListView.onRefreshComplete();
		}
	}

	@Override
	public void onTickExecute(TextView tv, Integer decrTime) {
		if (tv != null) {
			tv.setText(String.valueOf(decrTime));

			// Redraws the list on every tick so the countdown shown in each row stays current.
			mLogAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFinishExecute(TextView tv, Integer decrTime, String id) {
		// id must be numeric. parseInt throws otherwise, and nothing in this method catches it.
		if (tv != null) {
			tv.setText(String.valueOf(decrTime));
			tv.setVisibility(View.GONE);

			// The video stops and the full-screen view closes only when the finished id is the
			// open one.
			if (mVideoView != null && mImageTimerNumber == Integer.parseInt(id)) {
				mVideoView.stopPlayback();
				mVideoView.suspend();
				mVideoView.setOnPreparedListener(null);
			}

			int nowId = Integer.parseInt(id);
			if (mImageTimerNumber == nowId) {
				mLogAdapter.notifyDataSetChanged();

				hideImage();
			}

		}
	}

	@Override
	public void onPushRefresh() {
		mLogAsync = new LogAsync(LogActivity.this, mContext, LogActivity.this);
		mLogAsync.getLogs(mLogListView, mLogAdapter, globalData.getUserNo(),
				globalData.getUserKey(), globalData.getAk(), globalData.getMAX_LOG_NUM(), "0");
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// With an entry open, back only closes it.
			if (mBoolViewImage) {
				hideImage();
				return false;
			} else {
				try {
					
					// Otherwise, outside story mode, running timers are finished, audio is
					// released, and the camera screen is opened.
					if (globalData != null && !mBoolStory) {
						globalData.checkStartedItem();
					}					
					
					if (mMediaPlayer != null) {
						mMediaPlayer.stop();
						mMediaPlayer.release();
						mMediaPlayer = null;
					}
					Intent intent = new Intent(this,PaintActivity.class);

					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);

					finish();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			try {
				AudioManager am = (AudioManager) this.getSystemService(this.AUDIO_SERVICE);
				int curVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
				
				Log.d(LOG_TAG,"CURRENT VOL = "+curVol);
				// Lowers the music stream by one step and stops at 0.
				if (curVol > 0){
					curVol--;
					am.setStreamVolume(AudioManager.STREAM_MUSIC, curVol, AudioManager.FLAG_PLAY_SOUND);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:

			try {
				AudioManager am = (AudioManager) this.getSystemService(this.AUDIO_SERVICE);
				int curVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
				int maxVol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				
				Log.d(LOG_TAG,"CURRENT VOL = "+curVol+", MAX VOL = "+maxVol);
				// Raises the music stream by one step and stops at the stream maximum.
				if (curVol < maxVol){
					curVol++;
					am.setStreamVolume(AudioManager.STREAM_MUSIC, curVol, AudioManager.FLAG_PLAY_SOUND);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return true;
		}
		// Every other key is also reported as handled.
		return true;
	}

	@Override
	public void onTickExecute(TextView tv, Integer decrTime, String id) {
		if (tv != null) {
			tv.setText(String.valueOf(decrTime));

			// Only the open entry's tick updates the full-screen counter.
			int nowId = Integer.parseInt(id);
			if (mImageTimerNumber == nowId) {
				mImageTimerText.setText(String.valueOf(decrTime));
			}

			mLogAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFinishExecute(TextView tv, Integer decrTime) {
	}

	@Override
	public void onLogDelDataComplete() {
		alert(getString(R.string.log_deletecomplete));

		// Local chat rows are cleared after the server confirms the deletion. The list is then
		// fetched again with the edit flag set.
		if (globalData != null && globalData.getLogSQLiteHelper() != null) {
			globalData.getLogSQLiteHelper().deleteChatAll();
		}

		mLogAsync = new LogAsync(LogActivity.this, mContext, LogActivity.this, true);
		mLogAsync.getLogs(mLogListView, mLogAdapter, globalData.getUserNo(),
				globalData.getUserKey(), globalData.getAk(), globalData.getMAX_LOG_NUM(), "0");
	}

	private void alert(String message) {
		mCustomDialog = new CustomDialogOrange(mContext, 1);
		mCustomDialog.getTextTitle().setText(R.string.app_name);
		mCustomDialog.getTextContent().setText(message);
		mCustomDialog.show();
	}

	@Override
	public void onLogDelDataFailure(String message) {
		if (message != null) {
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onGetEventComplete(String title, String link, String create) {

	}

	@Override
	public void onOpenEventPage() {
		try {
			if (mld != null) {
				// The downComplete flag makes this body run at most once per entry.
				if (!mld.isDownComplete()) {
					mld.setDownComplete(true);

					mImageViewLayout.setVisibility(View.VISIBLE);
					mListViewLayout.setVisibility(View.GONE);

					// The timer and the server update start only for an entry whose timer has not
					// started and which is not deleted.
					if (!mld.ismBoolStartTimer() && !mld.ismBoolDelete()) {

						// set url params
						int p_count = 0;
						String[] params = new String[5];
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
						// All five values must be non-null. If any is null, later values shift
						// into earlier slots, so nothing is sent and no timer starts.
						if (p_count == 5) {
							// set timer
							mld.setmParams(params);
							// The timer writes into the text view of the row that was last tapped.
							mld.setmTimerTextView(mLogViewHolder.timer);
							mld.setmBoolStartTimer(true);
							mld.setmBoolDelete(false);
							mld.setmOnTimerListener(this);
							if (mld.getmCountDownTimer() != null) {
								mld.getmCountDownTimer().start();
							}
							mld.getmTimerTextView().setVisibility(View.VISIBLE);

							// play audio
							if (mMediaPlayer != null) {
								mMediaPlayer.stop();
								mMediaPlayer.release();
								mMediaPlayer = null;
							}

							try {
								if (mld.getSoundFileFullPath() != null
										&& !mld.getSoundFileFullPath().equals("")) {
									mMediaPlayer = new MediaPlayer();
									mMediaPlayer.setDataSource(mld.getSoundFileFullPath());
									// prepare() blocks until the local file is ready, so start()
									// can follow directly.
									mMediaPlayer.prepare();
									mMediaPlayer.setOnCompletionListener(onCompletionListener);
									mMediaPlayer.start();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							try {
								if (mld.getVideoFileFullPath() != null
										&& !mld.getVideoFileFullPath().equals("")
										&& !mld.getVideoFileFullPath().equals("null")) {
									mPlayLayout.setVisibility(View.VISIBLE);
									PlayVideo(mld.getVideoFileFullPath());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							// api call
							if (!mBoolStory) {
								if (globalData != null && globalData.getLogSQLiteHelper() != null) {
									globalData.getLogSQLiteHelper().updatedChatLogDataByField(mld.getId(),"done","1",1);
								}

								ModShotAsync msa = new ModShotAsync();
								msa.modShot(params[0], params[1], params[2], params[3], params[4]);
							} else {
								ModShotAsync msa = new ModShotAsync();
								msa.modStory(params[0], params[1], params[2], params[3], params[4]);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void PlayVideo(String videoPath) {
		if (mVideoView != null) {
			try {
				mVideoView.setVisibility(View.VISIBLE);
				mVideoView.stopPlayback();
				mVideoView.suspend();

				// Plays only when the file exists and is non-empty. Otherwise the view stays
				// visible with nothing loaded.
				File fp = new File(videoPath);
				long length = 0;
				if (fp.exists()) {
					length = fp.length();
				}

				if (length > 0) {
					mVideoView.setVideoPath(videoPath);
					mVideoView.setOnPreparedListener(onPrepared);
					mVideoView.start();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private MediaPlayer.OnPreparedListener onPrepared = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			mp.setLooping(false);
		}

	};

	MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// The player is only stopped here. It is released when the next sound starts or on
			// back.
			mp.stop();
		}
	};

	/**
	 * Shows an already downloaded image. It applies the same five-value rule as onOpenEventPage
	 * but starts no audio or video and makes no server call.
	 */
	public void ShowImagePage() throws FileNotFoundException, UnsupportedEncodingException {
		try {
			if (mld != null) {

				Bitmap bitmap = UtilImage.SafeDecodeBitmapFile(mld.getFileFullPath());

				BitmapDrawable bd = new BitmapDrawable(bitmap);

				mImageLayout.setBackgroundDrawable(bd);

				mImageViewLayout.setVisibility(View.VISIBLE);
				mListViewLayout.setVisibility(View.GONE);

				if (!mld.ismBoolStartTimer() && !mld.ismBoolDelete()) {

					// set url params
					int p_count = 0;
					String[] params = new String[5];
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
						// set timer
						mld.setmParams(params);
						mld.setmTimerTextView(mLogViewHolder.timer);
						mld.setmBoolStartTimer(true);
						mld.setmBoolDelete(false);
						mld.setmOnTimerListener(this);
						if (mld.getmCountDownTimer() != null) {
							mld.getmCountDownTimer().start();
						}
						mld.getmTimerTextView().setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFileDownloadComplete() {
		try {
			// Runs after a sound or video download and then loads the image. Loading the image
			// leads on to onOpenEventPage.
			ImageDownload imgDown = new ImageDownload(mContext, this, "onOpenEventPage",
					mld.getFileFullPath());
			if (mld.getFileName() != null) {
				mImageLayout.setTag(mld.getFileName());
				imgDown.loadImage(mImageLayout);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLogCancel() {
	}

	@Override
	public void onLogCancelComplete() {
	}

	@Override
	public void onLogCancelFailure(String message) {
	}

	@Override
	public void onLogDataGetComplete(ArrayList<StoryData> logList) {
		if (mLogListView != null) {
			mLogListView.onRefreshComplete();
		}

		if (globalData != null) {
			globalData.setgReloadLogsData(true);
			globalData.setStoryData(logList);
		}

		initLogsList();

		if (mLogListView != null) {
			mLogListView.onRefreshComplete();
		}
	}

	@Override
	public void onFinishExecute(TextView tv, Integer decrTime, String id, boolean story) {
		if (tv != null) {
			tv.setText(String.valueOf(decrTime));
			tv.setVisibility(View.GONE);

			int nowId = Integer.parseInt(id);

			if (mVideoView != null) {
				mVideoView.stopPlayback();
				mVideoView.suspend();
				mVideoView.setOnPreparedListener(null);
			}

			// Only the open entry's finish closes the full-screen view.
			if (mImageTimerNumber == nowId) {
				mLogAdapter.notifyDataSetChanged();
				hideImage();
			}

		}
	}

	@Override
	public void onStoryReadComplete(ArrayList<StoryRead> storyReadList) {
	}

	@Override
	public void onStoryReadFailure(String message) {
	}

	@Override
	public void onStoryReadComplete() {

	}

	@Override
	public void onGetPointComplete(int recount, int point) {

	}

	@Override
	public void onGetPointFailure(String msg) {

	}

	@Override
	public void onGetKakaoMsgComplete(ArrayList<String> msg) {
	}

	@Override
	public void onGetKakaoMsgFailure(String msg) {
	}

	@Override
	public void onLogDataGetComplete(ArrayList<StoryData> logList, boolean append) {
	}
}
