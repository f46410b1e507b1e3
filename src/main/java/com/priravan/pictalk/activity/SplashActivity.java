/*
 * Runs the app's launch screen: it prepares cache folders and an ffmpeg binary in the cache,
 * stores screen size and device identifiers in the shared GlobalData application object, then
 * after a two-step delay either restores a saved login and jumps to the paint or log screen, or
 * shows the login, join and Facebook buttons. The Facebook path is a chain of callbacks:
 * authorization, an id-change request, an SNS login, a sign-up plus a second login when the first
 * login fails, then config calls whose results finally open the paint screen. GlobalData and
 * SessionManager are the shared state every step reads and writes. mLoginTryCount tells the login
 * step whether the account was just created. Event banners, a first-run video screen and a demo
 * image sent to a new user hang off the same flow through async helper callbacks.
 */
package com.priravan.pictalk.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.leo.common.CC;
import com.priravan.pictalk.GCMReceiver;
import com.priravan.pictalk.R;
import com.priravan.pictalk.async.ConfigAsync;
import com.priravan.pictalk.async.EventAsync;
import com.priravan.pictalk.async.SendFileAsync;
import com.priravan.pictalk.common.CellphoneNumberUtility;
import com.priravan.pictalk.common.DataConverter;
import com.priravan.pictalk.common.DataEncryptor;
import com.priravan.pictalk.common.FacebookUserInfo;
import com.priravan.pictalk.common.FileMover;
import com.priravan.pictalk.common.ImageDownload;
import com.priravan.pictalk.common.RecycleUtils;
import com.priravan.pictalk.common.SessionManager;
import com.priravan.pictalk.common.SnsUtil;
import com.priravan.pictalk.common.UtilImage;
import com.priravan.pictalk.data.FriendsListData;
import com.priravan.pictalk.data.FriendsPendListData;
import com.priravan.pictalk.data.GlobalData;
import com.priravan.pictalk.data.LogData;
import com.priravan.pictalk.data.SendFriendsData;
import com.priravan.pictalk.data.ServerData;
import com.priravan.pictalk.data.StoryData;
import com.priravan.pictalk.data.StoryRead;
import com.priravan.pictalk.db.THSQLiteOpenHelper;
import com.priravan.pictalk.listener.ConfigListener;
import com.priravan.pictalk.listener.EventListener;
import com.priravan.pictalk.listener.LogDataListener;
import com.priravan.pictalk.listener.ShotListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback target for the log, event, config and shot helpers it creates, passing
 * itself to their constructors; only the callbacks on the splash and login path do work, and the
 * rest are empty.
 */
public class SplashActivity extends Activity implements LogDataListener, EventListener, ConfigListener, ShotListener {

	private static final String LOG_TAG = "SplashActivity";

	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	private LinearLayout mRoot;
	private Context mContext;
	private GlobalData globalData;

	private ImageView mEventImageView;
	private RelativeLayout mEventLayout;

	private boolean mRefresh;
	private boolean mBoolDeleteApp;

	private LinearLayout mLogoLayout;
	private LinearLayout mLogoTopLayout;
	private LinearLayout corpLayout;
	private LinearLayout mLoginLayout;
	// videoLayout Things
	private FrameLayout videoLayout;
	private Button btnStart;
	private Button btnNever;

	private Button btnClose;
	private Button mBtnFBLogin;
	private Button mBtnLogin;
	private Button mBtnJoin;

	// GCM Receiver
	private GCMReceiver gcmReceiver;

	/**
	 * Background saved by whichever touch listener saw the latest ACTION_DOWN, and put back when
	 * that press moves, cancels or lifts; both listeners share this one field.
	 */
	private Drawable tmpBack;

	private Facebook mFacebook;
	private String facebookSeqId;
	private String facebookEmail;
	private String facebookNick;
	private ProgressDialog pDialog_login;
	private SessionManager sessionManager;
	/**
	 * Counts login attempts in the Facebook flow. It is reset to 0 by the button, raised to 1
	 * before the first SNS login and to 2 when a failed login falls through to sign-up, so a value
	 * above 1 at login success means the account was just created.
	 */
	private int mLoginTryCount;
	/**
	 * Lets the delayed runnable in gotoMain tell its first run apart: 0 means it has not yet
	 * reposted itself.
	 */
	private int splashCount;

	/**
	 * Delay in milliseconds that gotoMain uses twice, so the session check runs about 2000 ms
	 * after onCreate.
	 */
	private int DELAY_TIME = 1000;

	/**
	 * Asset names copied into the cache folder when the ffmpeg binary there is missing, unreadable
	 * or empty; each asset is copied to a file of the same name.
	 */
	private String[] libraryAssets = { "ffmpeg" };

	private VideoView mVideoView;
	
	private View.OnTouchListener mTouch;
	private View.OnTouchListener mTouch2;

	/**
	 * Only logs GCM registration events, and logs plus toasts the title and value of incoming
	 * messages; it changes no other state.
	 */
	private GCMReceiver.IGCMListener onGCMEvent = new GCMReceiver.IGCMListener() {
		@Override
		public void onGCMUnregister(String msg) {
			Log.d(LOG_TAG, "onGCMUnregister : " + msg);
		}

		@Override
		public void onGCMRegistrationId(String msg) {
			Log.d(LOG_TAG, "onGCMRegistrationId : " + msg);
		}

		@Override
		public void onGCMMessage(Bundle bundle) {
			Log.d(LOG_TAG, "onGCMMessage : " + bundle.getString("title") + bundle.getString("value"));
			Toast.makeText(SplashActivity.this, "onGCMMessage : " + bundle.getString("title") + bundle.getString("value"),
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onGCMError(String msg) {
			Log.d(LOG_TAG, "onGCMError : " + msg);
		}
	};

	/**
	 * Order matters here: the global lists and the Facebook flag are reset first, then cache
	 * folders and assets are prepared, display and device data are stored, and views are wired;
	 * only after that does gotoMain schedule the session check and moveLogo start the logo slide.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		splashCount = 0;
		mContext = this;

		mBoolDeleteApp = false;

		globalData = (GlobalData) getApplication();

		// Fresh empty lists replace any friend, pending-friend and log data left in the
		// application object from an earlier run, so later screens never start with stale entries.
		ArrayList<FriendsListData> friendsListData = new ArrayList<FriendsListData>();
		ArrayList<FriendsPendListData> friendsPendListData = new ArrayList<FriendsPendListData>();
		ArrayList<LogData> logData = new ArrayList<LogData>();

		globalData.setgFriendData(friendsListData);
		globalData.setgFriendPendData(friendsPendListData);
		globalData.setgLogsData(logData);

		globalData.setbFacebookLogin(false);

		mRoot = (LinearLayout) findViewById(R.id.splash_root);
		CC.init(getApplicationContext(), globalData.getCachePath(), R.drawable.ic_launcher);

		// Shows the pressed image while a finger is down and restores the saved background on
		// move, cancel or lift. Returning false leaves the event unconsumed, so the button's click
		// listener still fires.
		mTouch = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				final Button view = (Button) v;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					tmpBack = view.getBackground();
					view.setBackgroundResource(R.drawable.push_button_on);
					break;
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					view.setBackgroundDrawable(tmpBack);
					break;
				}
				return false;
			}
		};
		
		// Same as mTouch but with the bright pressed image; it is used for the join button.
		mTouch2 = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				final Button view = (Button) v;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					tmpBack = view.getBackground();
					view.setBackgroundResource(R.drawable.push_button_on_bright);
					break;
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					view.setBackgroundDrawable(tmpBack);
					break;
				}
				return false;
			}
		};

		// Make needed Directories
		String cachePath = UtilImage.getCachePath(mContext);
		String shotCachePath = UtilImage.getShotCachePath(mContext);
		String stickerCachePath = UtilImage.getStickerCachePath(mContext);

		// Nothing below runs when no cache path is available, so in that case neither the folders,
		// nor ffmpeg, nor the logo files are created.
		if (cachePath != null) {
			Log.d(LOG_TAG, "Make Image cache directory : " + cachePath);
			Log.d(LOG_TAG, "Make Shot Image cache directory : " + shotCachePath);
			Log.d(LOG_TAG, "Make Sticker cache directory : " + stickerCachePath);
			globalData.setCachePath(cachePath);
			// tmp sticker setting
			globalData.setStickerCachePath(cachePath);

			File datafile = new File(globalData.getCachePath() + "/" + "dub_data");
			if (datafile != null && !datafile.exists())
				datafile.mkdir();

			File soundFile = new File(globalData.getCachePath() + "/" + "dub_sound");
			if (soundFile != null && !soundFile.exists())
				soundFile.mkdir();

			File ffmpegFile = new File(globalData.getCachePath() + "/" + "ffmpeg");
			File logo1 = new File(globalData.getCachePath() + "/" + "pictalk_logo.png");
			File logo2 = new File(globalData.getCachePath() + "/" + "pictalk_logo2.png");

			// The ffmpeg binary is copied only when the cache copy is absent, unreadable or zero
			// bytes long. A failure copying one asset is logged and the loop moves on to the next.
			if (ffmpegFile == null || !(ffmpegFile.exists() && ffmpegFile.canRead() && ffmpegFile.length() > 0)) {
				for (int i = 0; i < libraryAssets.length; i++) {
					try {
						InputStream ffmpegInputStream = getAssets().open(libraryAssets[i]);
						new FileMover(ffmpegInputStream, globalData.getCachePath() + "/" + libraryAssets[i]).moveIt();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				try {

					// chmod 755 makes the copied binary executable. waitFor blocks until the mode
					// is set, so later code does not find the file still without execute
					// permission, and destroy frees the process afterwards.
					String[] args = { "/system/bin/chmod", "755", globalData.getCachePath() + "/" + "ffmpeg" };
					ProcessBuilder procBuilder = new ProcessBuilder(args);

					Process procFFMPEG = procBuilder.start();
					try {
						procFFMPEG.waitFor();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					procFFMPEG.destroy();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// copy logo file
				try {

					// The logo copies sit inside the ffmpeg branch, so they are only checked on a
					// launch where ffmpeg also had to be installed; each logo is copied only if it
					// is missing, unreadable or empty.
					if (!(logo1 != null && logo1.exists() && logo1.canRead() && logo1.length() > 0)) {
						CopyToFile("images/pictalk_logo.png", globalData.getCachePath() + "/" + "pictalk_logo.png");
					}

					if (!(logo2 != null && logo2.exists() && logo2.canRead() && logo2.length() > 0)) {
						CopyToFile("images/pictalk_logo2.png", globalData.getCachePath() + "/" + "pictalk_logo2.png");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		globalData.loadSticker(mContext);

		// Calculate the screen size and hold to global data
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// The metrics are filled twice from the default display; the second call overwrites the
		// same fields, and the stored width and height are in pixels.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		globalData.setgDpi(displayMetrics.densityDpi);
		globalData.setgWidth(displayMetrics.widthPixels);
		globalData.setgHeight(displayMetrics.heightPixels);

		// Set session manager
		sessionManager = new SessionManager(mContext);
		// Recent stickers come from the persisted session here, and gotoMain reads them again when
		// it restores a logged-in session.
		if (sessionManager != null && globalData != null) {
			globalData.setRecentStickerList(sessionManager.getRecentSticker());
		}

		// DB Connect check
		THSQLiteOpenHelper ssoh_tmp = new THSQLiteOpenHelper(mContext);
		if (globalData != null) {
			globalData.setLogSQLiteHelper(ssoh_tmp);
		}

		mLogoLayout = (LinearLayout) findViewById(R.id.logo_layout);
		mLogoTopLayout = (LinearLayout) findViewById(R.id.logo_layout_top);
		corpLayout = (LinearLayout) findViewById(R.id.corp_layout);
		corpLayout.setVisibility(View.VISIBLE);

		mLoginLayout = (LinearLayout) findViewById(R.id.splash_login_layout);
		mLoginLayout.setVisibility(View.INVISIBLE);

		// Using VideoView
		videoLayout = (FrameLayout) findViewById(R.id.videoLayout);
		videoLayout.setVisibility(View.GONE);

		btnStart = (Button) findViewById(R.id.btnStart);
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mVideoView.stopPlayback();
				mVideoView.suspend();

				if (videoLayout != null) {
					videoLayout.setVisibility(View.GONE);
				}
			}
		});

		btnNever = (Button) findViewById(R.id.btnNever);
		btnNever.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mVideoView.stopPlayback();
				mVideoView.suspend();

				if (videoLayout != null)
					videoLayout.setVisibility(View.GONE);

				// delete video
				File file = new File(globalData.getCachePath() + "splash_video.mp4");
				if (file != null && file.exists()) {
					file.delete();
				}
				if (sessionManager != null)
					sessionManager.setVideoView();
			}
		});

		mBtnFBLogin = (Button) findViewById(R.id.btn_facebook_login);
		mBtnFBLogin.setOnTouchListener(mTouch);
		mBtnFBLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Starting from 0 each time the Facebook button is pressed lets the login chain
				// count afresh; see mLoginTryCount.
				mLoginTryCount = 0;
				loginFacebook();
			}
		});

		mBtnLogin = (Button) findViewById(R.id.btn_login);
		mBtnLogin.setOnTouchListener(mTouch);
		mBtnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Both the login and join buttons finish this screen, so Back does not return to
				// the splash.
				Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});

		mBtnJoin = (Button) findViewById(R.id.btn_join);
		mBtnJoin.setOnTouchListener(mTouch2);
		mBtnJoin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(SplashActivity.this, JoinActivity.class);
				startActivity(intent);
				finish();
			}
		});

		mEventLayout = (RelativeLayout) findViewById(R.id.eventLayout);
		mEventLayout.setVisibility(View.GONE);

		btnClose = (Button) findViewById(R.id.btnClose);
		btnClose.setVisibility(View.VISIBLE);
		// Hides the event panel and recycles the bitmaps in the event image so their memory is
		// released, then asks for garbage collection.
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEventLayout.setVisibility(View.GONE);

				mEventImageView.setBackgroundDrawable(null);
				RecycleUtils.recRecycle(mEventImageView);
				System.gc();

			}
		});
		mEventImageView = (ImageView) findViewById(R.id.eventImageViewMain);
		mEventImageView.setVisibility(View.VISIBLE);

		// Initialize unread storys count
		globalData.setStoryCount(0);

		// identify the device info
		IdentiDevice();

		// Move on after the splash delay
		gotoMain();

		// start logo animation!
		int marginDp = 250;
		// The logo slide runs while the delayed session check from gotoMain is still pending, so
		// the two overlap during the splash.
		moveLogo(marginDp);

	}

	/**
	 * Animates the logo layout's bottom margin from 0 up to marginDp converted to pixels over 2000
	 * ms, rewriting its layout params on every frame. For example, 250 dp at density 2.0 gives 500
	 * px, so at an interpolated time of 0.5 the margin is 250 px.
	 */
	public void moveLogo(int marginDp) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		final int newPadding = Math.round(marginDp * dm.density); // convert to px
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mLogoLayout.getLayoutParams();
				lp.bottomMargin = (int) (newPadding * interpolatedTime);
				mLogoLayout.setLayoutParams(lp);
			}
		};
		a.setDuration(2000); // in milliseconds
		mLogoLayout.startAnimation(a);
	}

	/**
	 * Stores the device's Google account name, ANDROID_ID and telephony device id in both
	 * GlobalData and the session. All three share one try block, so an exception at any step skips
	 * the steps after it.
	 */
	public void IdentiDevice() {
		try {
			AccountManager am = (AccountManager) mContext.getSystemService(ACCOUNT_SERVICE);
			if (am != null) {
				Account[] acs = am.getAccounts();
				if (acs != null && acs.length > 0) {
					for (int i = 0; i < acs.length; i++) {
						// Every account of type com.google overwrites the previous one, so the
						// last matching account in the returned array is the one kept.
						if (acs[i].type.equals("com.google")) {
							globalData.setAccount(acs[i].name);
							sessionManager.setAccount(acs[i].name);
						}
					}
				}
			}

			String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			if (android_id != null) {
				globalData.setAndroidId(android_id);
				sessionManager.setAndroidId(android_id);
			}

			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			globalData.setDeviceId(tm.getDeviceId());
			sessionManager.setDeviceId(tm.getDeviceId());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@SuppressWarnings("unused")
	private void setPhoneNum() {
		String iso = CellphoneNumberUtility.getIso3166AlphaCodeByMCC(mContext);
		String countryCode = CellphoneNumberUtility.getCountryCode(mContext, false);
		String phoneNum = CellphoneNumberUtility.getMyPhoneNumber(mContext, countryCode, false);

		String strFormat = CellphoneNumberUtility.getPhoneNumberE164Format(iso, phoneNum, false);
		Log.d(LOG_TAG, "lastPhoneNumber : " + strFormat);

		String strUserNo = null, strUserKey = null, strAuthKey = null;
		if (globalData != null) {
			if (globalData.getUserNo() != null)
				strUserNo = globalData.getUserNo();
			if (globalData.getUserKey() != null)
				strUserKey = globalData.getUserKey();
			if (globalData.getAk() != null)
				strAuthKey = globalData.getAk();
		}

		ConfigAsync ca = new ConfigAsync(mContext, this, this);
		ca.modPhone(strUserNo, strUserKey, strAuthKey, strFormat);

	}

	/**
	 * Queries contacts in visible groups, returning only id and display name, sorted by display
	 * name with the locale's collation; managedQuery ties the returned cursor to this activity's
	 * lifecycle.
	 */
	@SuppressWarnings({ "deprecation", "unused" })
	private Cursor getContacts() {
		// visible contacts, sorted by display name
		Uri uri = ContactsContract.Contacts.CONTENT_URI;

		String[] projection = new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, };
		String[] selectionArgs = null;
		String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

		String selection = ContactsContract.Contacts.IN_VISIBLE_GROUP + " = '" + ("1") + "'";

		return managedQuery(uri, projection, selection, selectionArgs, sortOrder);

	}

	/**
	 * Recycles the bitmaps held anywhere in the root view tree when the screen closes, then
	 * requests a garbage collection.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycle the view inner bitmaps
		RecycleUtils.recRecycle(mRoot);
		System.gc();
	}

	/**
	 * Schedules a runnable after DELAY_TIME that reposts itself once, so the session decision
	 * happens after two delays, about 2000 ms in all. A stored login restores GlobalData from
	 * SessionManager and leaves for LogActivity or PaintActivity. Without one, the login buttons
	 * are shown, a daily event check may start and the intro video screen may open.
	 */
	private void gotoMain() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					// The first run only bumps splashCount and reposts this same runnable; the
					// second run falls to the else branch.
					if (splashCount == 0) {
						splashCount++;
						new Handler().postDelayed(this, DELAY_TIME);
					} else {
						// The whole session is copied into GlobalData before any next screen
						// starts, because the code here and in the login callbacks reads user
						// number, keys and settings from GlobalData.
						if (sessionManager.checkLoginBySession()) {

							// set session info to globalData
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
							globalData.setbFacebookLogin(sessionManager.isFacebookLogin());
							globalData.setRecommendNick(sessionManager.getRecommend());
							globalData.setRecommendNo(sessionManager.getRecommendNo());

							// Login Status Setting
							globalData.setmLogin(true);

							// Sticker Recent list
							globalData.setRecentStickerList(sessionManager.getRecentSticker());

							// get recommendu
							if (globalData.getRecommendNick() == null) {
								// Only a session without a recommender nickname asks the server
								// for one.
								ConfigAsync c = new ConfigAsync(mContext, SplashActivity.this);
								c.getRecommend(globalData.getUserNo(), globalData.getUserKey(), globalData.getAk());
							}

							// Do go to paint activity
							// The default behavior is going to visit paint
							// activity. But it can change according to the
							// parameter data.
							mRefresh = false;
							// The launching intent decides the target. A true refresh extra sends
							// the user to LogActivity. A data URI carrying both userNo and
							// userNick stores that nick as the pending invite friend, and a URI
							// with only one of them is ignored.
							Intent recvIntent = getIntent();

							if (recvIntent != null) {
								mRefresh = recvIntent.getBooleanExtra("refresh", false);
								Uri data = recvIntent.getData();
								if (data != null) {
									String strUserNo = data.getQueryParameter("userNo");
									String strNick = data.getQueryParameter("userNick");
									if (strUserNo != null && strNick != null)
										globalData.setgInviteFriendNick(strNick);

								}
							}

							// Start Log or Paint Activity
							Intent intent;
							if (mRefresh) {
								if (globalData != null)
									globalData.setmRefresh(true);
								intent = new Intent(SplashActivity.this, LogActivity.class);
							} else {
								intent = new Intent(SplashActivity.this, PaintActivity.class);
							}

							// CLEAR_TOP together with finish leaves no splash screen beneath the
							// next activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();

						} else {

							try {
								// Not logged in: the login state is cleared, and recentSet then
								// replaces any list that is null after clearData with an empty
								// one, so the lists can be used without null checks.
								globalData.setmLogin(false);
								globalData.clearData();
								mLoginTryCount = 0;
								recentSet();

								SessionManager sm = new SessionManager(mContext);
								Long checkUpdated = sm.getCheckUpdated();

								if (globalData != null)
									globalData.setbEvent(false);

								// bEvent was just set to false, so the test reduces to the time
								// check: an event fetch runs at most once per 86400000 ms, which
								// is 24 hours. For example, a stored time of 0 passes. The current
								// time is saved before the fetch, so a second launch within the
								// day skips it.
								if (!globalData.isbEvent() && (checkUpdated + 86400000L) < System.currentTimeMillis()) {
									checkUpdated = System.currentTimeMillis();
									sm.editVersionUpdated(checkUpdated);

									EventAsync ea = new EventAsync(mContext, SplashActivity.this, SplashActivity.this);
									ea.GetEvent();
								}

								// Same invite handling as the logged-in branch: the nick is kept
								// only when both query values are present.
								Uri data = getIntent().getData();
								if (data != null) {
									String strUserNo = data.getQueryParameter("userNo");
									String strNick = data.getQueryParameter("userNick");

									if (strUserNo != null && strNick != null)
										globalData.setgInviteFriendNick(strNick);

								}

								// Swaps the company panel for the login buttons, which have been
								// INVISIBLE since onCreate.
								mLoginLayout.setVisibility(View.VISIBLE);
								corpLayout.setVisibility(View.GONE);

								if (sessionManager != null && globalData != null) {
									// VideoActivity is started on top of this screen without
									// finishing it, so the login buttons stay beneath it; it opens
									// only when getVideoView returns false.
									if (!sessionManager.getVideoView()) {
										Intent intent = new Intent(SplashActivity.this, VideoActivity.class);
										startActivity(intent);
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, DELAY_TIME);
	}

	/**
	 * Copies an asset to a file path in 1024-byte chunks until read returns -1; for example, an
	 * asset of 2500 bytes is written as 1024, 1024 and 452 bytes. An existing file at that path is
	 * overwritten, and an IOException from open, read or write goes to the caller.
	 */
	private void CopyToFile(String assetPath, String filePath) throws IOException {
		InputStream in = getAssets().open(assetPath);
		OutputStream out = new BufferedOutputStream(new FileOutputStream(filePath));
		byte[] buffer = new byte[1024];
		while (true) {
			int len = in.read(buffer);
			if (len == -1)
				break;

			out.write(buffer, 0, len);
		}
		out.flush();
		out.close();
		in.close();
	}

	/**
	 * Turns looping off when the video is ready, so playback ends and the completion listener set
	 * in PlayVideo can hide the layout.
	 */
	private MediaPlayer.OnPreparedListener onPrepared = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			mp.setLooping(false);
		}
	};

	@SuppressWarnings("unused")
	private void PlayVideo(String path) {
		if (mVideoView != null) {

			try {
				videoLayout.setVisibility(View.VISIBLE);
				mVideoView.stopPlayback();
				mVideoView.suspend();

				File fp = new File(path);
				long length = 0;
				if (fp.exists()) {
					length = fp.length();
				}
				if (length > 0) {
					mVideoView.setVideoPath(path);

					mVideoView.setOnPreparedListener(onPrepared);

					mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mVideoView.stopPlayback();
							mVideoView.suspend();
							videoLayout.setVisibility(View.GONE);
						}
					});

					mVideoView.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onLogDataGetComplete() {
		Log.e(LOG_TAG, "Refresh complete");

		// Start Log or Paint Activity

		try {
			Intent intent;
			if (mRefresh) {
				if (globalData != null)
					globalData.setmRefresh(true);
				intent = new Intent(SplashActivity.this, LogActivity.class);
			} else {
				intent = new Intent(SplashActivity.this, PaintActivity.class);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLogDataGetFailure(String errMsg) {
		if (sessionManager.checkLoginBySession()) {
			Intent intent = new Intent(SplashActivity.this, PaintActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	@Override
	public void onPushRefresh() {
		// do nothing.
	}

	@Override
	public void onLogDelDataComplete() {

	}

	@Override
	public void onLogDelDataFailure(String errMsg) {

	}

	/**
	 * Replaces each null friend, pending-friend or log list in GlobalData with an empty one and
	 * leaves existing lists untouched.
	 */
	private void recentSet() {
		if (globalData != null) {
			if (globalData.getgFriendData() == null) {
				ArrayList<FriendsListData> friendsListData = new ArrayList<FriendsListData>();
				globalData.setgFriendData(friendsListData);
			}
			if (globalData.getgFriendPendData() == null) {
				ArrayList<FriendsPendListData> friendsPendListData = new ArrayList<FriendsPendListData>();
				globalData.setgFriendPendData(friendsPendListData);
			}
			if (globalData.getgLogsData() == null) {
				ArrayList<LogData> logData = new ArrayList<LogData>();
				globalData.setgLogsData(logData);
			}
		}
	}

	@Override
	public void onGetEventComplete(String title, String link, String create) {
		ImageDownload imgDown = new ImageDownload(mContext, SplashActivity.this, "onOpenEventPage");
		mEventImageView.setTag(link);
		imgDown.loadImage(mEventImageView);

		if (globalData != null)
			globalData.setbEvent(true);
	}

	@Override
	public void onOpenEventPage() {
		mEventLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onFileDownloadComplete() {
		// do nothing
	}

	/**
	 * Restores the saved access token into FacebookUserInfo and creates the Facebook client and
	 * its async runner. It publishes both through FacebookUserInfo's static fields for
	 * getFacebookID and the listener to use. It then starts authorization, whose result comes back
	 * through onActivityResult to AuthorizationListener.
	 */
	private void loginFacebook() {
		try {
			SnsUtil snsUtil = new SnsUtil();
			FacebookUserInfo.FACEBOOK_ACCESS_TOKEN = snsUtil.getAppPreferences(this, "ACCESS_TOKEN");
			Log.d(LOG_TAG, "login : " + FacebookUserInfo.Login);

			mFacebook = new Facebook(FacebookUserInfo.FACEBOOK_APP_ID);
			AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(mFacebook);
			FacebookUserInfo.FacebookInstance = mFacebook;
			FacebookUserInfo.AsyncRunner = mAsyncRunner;

			mFacebook.authorize(this, FacebookUserInfo.FACEBOOK_PERMISSIONS, new AuthorizationListener());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}

	/**
	 * Requests the Graph API me object through the shared client and copies id, email and name
	 * into this activity's fields. A non-empty name is stored as the nick and a non-empty id as
	 * the Facebook id in GlobalData. A null response returns null; a parse or I/O error is logged
	 * and whatever id the fields already hold is returned. This is a network call, and
	 * ChangeFacebookIDAsyncTask runs it on its background thread.
	 */
	public String getFacebookID() {
		Log.d(LOG_TAG, "getFacebookID");

		try {
			String response = FacebookUserInfo.FacebookInstance.request("me");
			if (response == null) {
				return null;
			}
			Log.d(LOG_TAG, "response : " + response);
			JSONObject objJson = Util.parseJson(response);
			if (objJson.has("id")) {
				facebookSeqId = objJson.getString("id");
			}
			if (objJson.has("email")) {
				facebookEmail = objJson.getString("email");
			}
			if (objJson.has("name")) {
				facebookNick = objJson.getString("name");
			}

			if (facebookNick != null && !facebookNick.equals(""))
				globalData.setNick(facebookNick);
			if (facebookSeqId != null && !facebookSeqId.equals(""))
				globalData.setFacebookId(facebookSeqId);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return facebookSeqId;
	}

	/**
	 * Receives the Facebook authorization result. Only onComplete continues the flow; the other
	 * cases only log and show a toast.
	 */
	public class AuthorizationListener implements Facebook.DialogListener {
		@Override
		public void onComplete(Bundle values) {
			try {
				// Marks the login and saves the new access token in preferences under
				// ACCESS_TOKEN, where loginFacebook reads it next time. It then starts the
				// id-change task, which shows the progress dialog.
				FacebookUserInfo.Login = true;
				FacebookUserInfo.FACEBOOK_ACCESS_TOKEN = FacebookUserInfo.FacebookInstance.getAccessToken();

				SnsUtil snsUtil = new SnsUtil();
				snsUtil.setAppPreferences(SplashActivity.this, "ACCESS_TOKEN",
						FacebookUserInfo.FACEBOOK_ACCESS_TOKEN);

				Toast.makeText(getApplicationContext(), "Facebook Login Success", Toast.LENGTH_SHORT).show();

				Log.d("SNS", "onComplete() : " + FacebookUserInfo.NAME);

				ChangeFacebookIDAsyncTask task = new ChangeFacebookIDAsyncTask();
				task.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(DialogError error) {
			Log.w(LOG_TAG, "Facebook Login error");
			Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFacebookError(FacebookError error) {
			Log.w(LOG_TAG, "Facebook Login error.");
			Toast.makeText(getApplicationContext(), "Facebook Error", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "Canceled", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Shows a progress dialog and, in the background, fetches the Facebook profile and posts
	 * derived credentials to the change-id address. It then hands the derived id and password to
	 * LogInSNSAsyncTask.
	 */
	private class ChangeFacebookIDAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog_login = ProgressDialog.show(SplashActivity.this, "", getString(R.string.progress_GetFacebookId));
		}

		@Override
		protected String doInBackground(String... params) {
			String seqid = null;
			try {
				getFacebookID();
				// For a Facebook id of 123, seqid becomes facebookid_123 and pass becomes
				// facebookid_facebookid_123_passwd_links. The email and prepass get the same
				// prefixes, and a null email becomes the text null through string concatenation.
				String strEmail = facebookEmail;
				String email = "facebookid_" + strEmail;
				String prepass = "facebookid_" + email + "_passwd_links";
				seqid = facebookSeqId;
				seqid = "facebookid_" + seqid;
				String pass = "facebookid_" + seqid + "_passwd_links";
				HttpResponse response = ChangeFacebookIdParam(email, prepass, seqid, pass);
				// a missing response ends in the catch below
				response.getEntity();
			} catch (Exception e) {
				e.printStackTrace();
				seqid = null;
			}
			return seqid;
		}

		@Override
		protected void onPostExecute(String userId) {
			super.onPostExecute(userId);

			try {
				// A failed id change leaves no id to log in with.
				if (userId == null) {
					// The dialog shown in onPreExecute must be closed on this early return,
					// because no later step would close it.
					Toast.makeText(mContext, getString(R.string.error_CanNotLogin), Toast.LENGTH_LONG).show();
					closeDialog(pDialog_login);
					return;
				}
				// Rebuilds the same password that doInBackground sent, because userId equals the
				// prefixed seqid; on a first attempt the count becomes 1.
				String strPass = "facebookid_" + userId + "_passwd_links";
				mLoginTryCount++;
				LogInSNSAsyncTask task = new LogInSNSAsyncTask();
				task.execute(userId, strPass);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts email, seqid, and SHA-1 hashes of prepass and pass as a UTF-8 form to the change-id
	 * address, with 10-second connect and read timeouts. Any exception is logged and null is
	 * returned, which the caller treats as failure.
	 */
	public HttpResponse ChangeFacebookIdParam(String strEmail, String strPrepass, String strSeqId, String strPass) {
		HttpResponse response = null;
		HttpClient httpClient = ServerData.getNewHttpClient();
		String targetURL = ServerData.getModFaceAddr();

		try {
			// add parameter
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("email", strEmail));
			DataEncryptor de = new DataEncryptor();
			String encrypt = de.encrypt(strPrepass, "sha-1");
			params.add(new BasicNameValuePair("prepass", encrypt));
			params.add(new BasicNameValuePair("seqid", strSeqId));
			encrypt = de.encrypt(strPass, "sha-1");
			params.add(new BasicNameValuePair("pass", encrypt));

			// set time-out
			HttpParams httpParams = httpClient.getParams();
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);

			// Http Post array
			HttpPost httpPost = new HttpPost(targetURL);
			UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(entityRequest);

			response = httpClient.execute(httpPost);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}

	/**
	 * Posts the id as em, the SHA-1 hash of the password and fb=1 to the login address with
	 * 10-second timeouts; it returns null when the request throws.
	 */
	public HttpResponse logInSNS(String strId, String strPass) {
		Log.d(LOG_TAG, "logInSNS, Id(nick) : " + strId);

		HttpResponse response = null;

		HttpClient httpClient = ServerData.getNewHttpClient();
		String targetURL = ServerData.getLoginAddr();

		try {
			// add parameter
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("em", strId));
			DataEncryptor de = new DataEncryptor();
			String encrypt = de.encrypt(strPass, "sha-1");
			params.add(new BasicNameValuePair("pass", encrypt));
			params.add(new BasicNameValuePair("fb", "1"));

			// set time-out
			HttpParams httpParams = httpClient.getParams();
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);

			// Http Post array
			HttpPost httpPost = new HttpPost(targetURL);
			UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(entityRequest);

			response = httpClient.execute(httpPost);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return response;
	}

	/**
	 * Sends the same form as logInSNS, plus the nick from GlobalData when one is set, to the
	 * add-user address; it returns null when the request throws.
	 */
	public HttpResponse signUpSNS(String strId, String strPass) {
		Log.d(LOG_TAG, "signUpSNS, Id(nick) : " + strId);

		HttpResponse response = null;

		HttpClient httpClient = ServerData.getNewHttpClient();
		String targetURL = ServerData.getAddUserAddr();

		try {
			// add parameter
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("em", strId));
			DataEncryptor de = new DataEncryptor();
			String encrypt = de.encrypt(strPass, "sha-1");
			params.add(new BasicNameValuePair("pass", encrypt));

			if (globalData != null && globalData.getNick() != null) {
				// set NickName
				params.add(new BasicNameValuePair("nick", globalData.getNick()));
			}

			params.add(new BasicNameValuePair("fb", "1"));

			// set time-out
			HttpParams httpParams = httpClient.getParams();
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);

			// Http Post array
			HttpPost httpPost = new HttpPost(targetURL);
			UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(entityRequest);

			response = httpClient.execute(httpPost);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return response;
	}

	/**
	 * Dismisses only a dialog that exists and is still showing, so it can be called repeatedly
	 * along the login chain and with a null dialog.
	 */
	public void closeDialog(ProgressDialog pDialog) {
		if (pDialog != null && pDialog.isShowing())
			pDialog.dismiss();
	}

	/**
	 * Logs in with the derived Facebook credentials in the background. Then, in onPostExecute, it
	 * either stores the returned account data and starts config loading, or falls through to
	 * SignUpSNSAsyncTask when the result is not success.
	 */
	private class LogInSNSAsyncTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			JSONObject json = null;
			String strId = null;
			String strPass = null;

			strId = params[0];
			strPass = params[1];

			try {
				// The id and password are stored before the request so the sign-up step can read
				// them from GlobalData if this login fails.
				globalData.setFacebookId(strId);
				globalData.setPass(strPass);

				// if email was not exist, then create account.
				HttpResponse response = logInSNS(strId, strPass);

				// A null response throws here, and the catch below leaves json null.
				HttpEntity entity = response.getEntity();

				json = DataConverter.parseResponseToJsonObj(entity.getContent());

				if (json == null) {
					Log.w(LOG_TAG, "json is null");
					closeDialog(pDialog_login);
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				closeDialog(pDialog_login);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			super.onPostExecute(json);

			if (json == null) {
				try {
					Log.w(LOG_TAG, "json is null");
					Toast.makeText(mContext, getString(R.string.error_CanNotLogin), Toast.LENGTH_LONG).show();
					closeDialog(pDialog_login);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(SplashActivity.this, getString(R.string.error_FailedCreateAccount) + e.getMessage(), Toast.LENGTH_LONG).show();
					closeDialog(pDialog_login);
				}
			} else {
				String result = null;

				try {
					Log.d(LOG_TAG, "received json : " + json.toString());
					result = json.getString("result");
					Log.d(LOG_TAG, "result : " + result);
				} catch (Exception e) {
					e.printStackTrace();
					closeDialog(pDialog_login);
					Toast.makeText(mContext, getString(R.string.error_CanNotLogin), Toast.LENGTH_LONG).show();
					return;
				}
				// Any result other than success, including a server refusal, leads to the sign-up
				// branch below.
				if (result.equals("success")) {
			    	globalData = (GlobalData) getApplication();
					try {
						// Change Login Status
						globalData.setmLogin(true);
						globalData.setLoginType(0); // login type

						if (json.has("userkey"))
							globalData.setUserKey(json.getString("userkey"));
						if (json.has("authkey"))
							globalData.setAk(json.getString("authkey")); // authorization
						if (json.has("lastlogin"))
							globalData.setLastLogin(json.getString("lastlogin"));
						if (json.has("userno"))
							globalData.setUserNo(json.getString("userno"));
						if (json.has("nick"))
							globalData.setNick(json.getString("nick"));
						if (json.has("pic"))
							globalData.setPic1(json.getString("pic"));
						if (json.has("pic_s"))
							globalData.setThumbPic1(json.getString("pic_s"));
						if (json.has("phone")) {
							if (json.getString("phone") != null) {
								globalData.setPhone(json.getString("phone"));
							} else {
								globalData.setPhone("");
							}
						}
						// get recommend
						if (json.has("recommend"))
							globalData.setRecommendNick(json.getString("recommend"));
						if (json.has("recommend_no"))
							globalData.setRecommendNo(json.getString("recommend_no"));
						// get config
						if (json.has("push")) {
							// The server's push value maps inversely: 0 turns bPush on and any
							// other value turns it off. By contrast, an auto value of 1 turns
							// bAutoAdd on.
							if (json.getString("push").equals("0")) {
								globalData.setbPush(true);
							} else {
								globalData.setbPush(false);
							}
						}
						if (json.has("auto")) {
							if (json.getString("auto").equals("1")) {
								globalData.setbAutoAdd(true);
							} else {
								globalData.setbAutoAdd(false);
							}
						}

						// set last update

						globalData.setgVersionUpdated((long) 0);

						globalData.setbFacebookLogin(true);

						// Set New Session
						sessionManager = new SessionManager(mContext);
						// The session is built from GlobalData only after every field above has
						// been set.
						sessionManager.createLoginSession(globalData);

						// get & Set user config
						if (mLoginTryCount > 1) {
							// set app config
							ConfigAsync ca = new ConfigAsync(mContext, SplashActivity.this, SplashActivity.this);
							// A count above 1 means this login follows a sign-up: the click sets
							// 0, the id change 1, the failed login 2, and the login after sign-up
							// still sees 2. New accounts get their config written as 0, 1, 1 and
							// receive the demo image. onModConfigComplete or onModConfigFailure
							// then loads the config, and either getConfig callback opens
							// PaintActivity.
							ca.modConfig(globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(), "0", "1", "1");

							// send image
							sendImage();

						} else {

							// get App config & set session information
							ConfigAsync ca = new ConfigAsync(mContext, SplashActivity.this, SplashActivity.this);
							// A returning user only loads the config; onGetConfigComplete or
							// onGetConfigFailure closes the dialog and opens PaintActivity.
							ca.getConfig(globalData.getUserNo(), globalData.getUserKey(), globalData.getAk());
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(SplashActivity.this, getString(R.string.error_FailedCreateAccount) + e.getMessage(), Toast.LENGTH_LONG)
								.show();
						closeDialog(pDialog_login);
						return;
					} catch (Exception ex) {
						ex.printStackTrace();
						Toast.makeText(SplashActivity.this, getString(R.string.error_FailedCreateAccount) + ex.getMessage(), Toast.LENGTH_LONG)
								.show();
						closeDialog(pDialog_login);
						return;
					}

					// Shown only when every field above was read without an exception, because
					// both catches return first.
					Toast.makeText(SplashActivity.this, getString(R.string.alert_msg_facebook_login_success), Toast.LENGTH_LONG).show();

				} else {
					try {
						// The dialog is closed before sign-up, so the sign-up and the second login
						// run without it; the count rises by one before the task starts.
						closeDialog(pDialog_login);

						// create account
						mLoginTryCount++;
						SignUpSNSAsyncTask task = new SignUpSNSAsyncTask();
						String id = globalData.getFacebookId();
						String pass = globalData.getPass();
						task.execute(id, pass);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Creates the account with the stored id and password and, on success, runs LogInSNSAsyncTask
	 * again with the same values. Otherwise it shows the server's reason, or a generic failure
	 * text.
	 */
	private class SignUpSNSAsyncTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			HttpResponse response;
			JSONObject json = null;
			String strId = null;
			String strPass = null;

			strId = params[0];
			strPass = params[1];

			// setting for another use
			globalData.setFacebookId(strId);
			globalData.setPass(strPass);

			response = signUpSNS(strId, strPass);
			// A null response skips parsing and returns null json, which onPostExecute reports as
			// a failed account creation.
			if (response != null) {
				HttpEntity entity = response.getEntity();
				try {

					json = DataConverter.parseResponseToJsonObj(entity.getContent());

					if (json == null) {
						Log.w(LOG_TAG, "json is null");
						return null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			super.onPostExecute(json);

			if (json == null) {
				try {
					Log.w(LOG_TAG, "json is null");
					Toast.makeText(mContext, getString(R.string.error_FailedCreateAccount), Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(SplashActivity.this, getString(R.string.error_FailedCreateAccount) + e.getMessage(), Toast.LENGTH_LONG).show();
				}
			} else {
				String result = null;

				try {
					Log.d(LOG_TAG, "received json : " + json.toString());
					result = json.getString("result");
					Log.d(LOG_TAG, "result : " + result);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(SplashActivity.this, getString(R.string.error_FailedCreateAccount) + e.getMessage(), Toast.LENGTH_LONG).show();
					return;
				}
				if (result.equals("success")) {

					// Login after sign up
					LogInSNSAsyncTask task = new LogInSNSAsyncTask();
					// This second login sees mLoginTryCount at 2, so its success path writes the
					// default config and sends the demo image.
					task.execute(globalData.getFacebookId(), globalData.getPass());

				} else {
					try {
						String reason = json.getString("reason");
						Log.w(LOG_TAG, reason);
						Toast.makeText(SplashActivity.this, reason, Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(SplashActivity.this, getString(R.string.error_FailedCreateAccount), Toast.LENGTH_LONG).show();
					}

				}
			}
		}
	}

	/**
	 * Ends the Facebook login chain: the config values are not used here; the paint screen is
	 * opened, the dialog is closed if still showing, and this screen is finished.
	 * onGetConfigFailure does exactly the same.
	 */
	@Override
	public void onGetConfigComplete(String strPush, String strAuto, String strDelYn) {
		Intent intent = new Intent(SplashActivity.this, PaintActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		closeDialog(pDialog_login);
		finish();

	}

	@Override
	public void onGetConfigFailure() {
		Intent intent = new Intent(SplashActivity.this, PaintActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		closeDialog(pDialog_login);
		finish();

	}

	/**
	 * Whether the config write for a new account worked or not, the config is read back
	 * afterwards, so both outcomes reach the getConfig callbacks.
	 */
	@Override
	public void onModConfigComplete() {
		// get App config & set session information
		ConfigAsync ca = new ConfigAsync(mContext, SplashActivity.this, SplashActivity.this);
		ca.getConfig(globalData.getUserNo(), globalData.getUserKey(), globalData.getAk());
	}

	@Override
	public void onModConfigFailure() {
		// get App config & set session information
		ConfigAsync ca = new ConfigAsync(mContext, SplashActivity.this, SplashActivity.this);
		ca.getConfig(globalData.getUserNo(), globalData.getUserKey(), globalData.getAk());
	}

	/**
	 * The remaining config callbacks take no action on this screen.
	 */
	@Override
	public void onModNickComplete() {

	}

	@Override
	public void onModNickFailure(String errMsg) {

	}

	@Override
	public void onModPassComplete(String strHash) {

	}

	@Override
	public void onModPassFailure(String errMsg) {

	}

	@Override
	public void onModPhoneComplete() {

	}

	@Override
	public void onModPhoneFailure(String errMsg) {

	}

	// Send the demo image to the user himself
	private void sendImage() {

		// Sends the bundled demo image as a shot to the user's own account, with the user's number
		// and nick as the single recipient; nothing is sent unless both are known.
		try {

			String strUserNo = globalData.getUserNo();
			String strUserNick = globalData.getNick();

			if (strUserNo != null && strUserNick != null) {

				String[] friendsIds;
				String[] friendNicks;

				friendsIds = new String[1];
				friendNicks = new String[1];

				SendFriendsData sendData = new SendFriendsData();

				// Default setting
				sendData.setbToast(false);

				// The delete flag follows the user's delete-picture setting, sent as 1 or 0.
				if (globalData.ismBoolDelPic()) {
					sendData.setPicDel("1");
				} else {
					sendData.setPicDel("0");
				}

				if (globalData.getUserNo() != null) {
					sendData.setUserNo(globalData.getUserNo());
				}

				if (globalData.getAk() != null) {
					sendData.setAk(globalData.getAk());
				}

				if (globalData.getUserKey() != null) {
					sendData.setUserKey(globalData.getUserKey());
				}

				if (globalData.getNick() != null) {
					sendData.setUserNick(globalData.getNick());
				}

				friendsIds[0] = strUserNo;
				friendNicks[0] = strUserNick;

				sendData.setFriendsId(friendsIds);
				sendData.setFriendsNick(friendNicks);

				// To create sendcode for shot
				Calendar c = Calendar.getInstance();
				String strCurDateTime = c.getTime().toString();

				DataEncryptor dataEncryptor = new DataEncryptor();
				// The shot code is the SHA-1 hash of the nick, the user number and the current
				// date text joined by underscores, for example nick_42_ followed by the date. A
				// missing nick becomes NoNick_, which gives NoNick__42_ followed by the date.
				String key = "";

				if (globalData.getNick() != null)
					key += globalData.getNick();
				else
					key += "NoNick_";
				key += "_";
				key += globalData.getUserNo();
				key += "_";
				key += strCurDateTime;
				String ggkey = dataEncryptor.encrypt(key, "sha-1");
				sendData.setShotCode(ggkey);
				
				// set tmp image
				AssetManager am = getResources().getAssets();
				try {
					// The asset is decoded and written as a JPEG at quality 75, named after the
					// current milliseconds. If this fails, the file path stays unset but the send
					// below still runs.
					InputStream is = am.open("images/demo_image.png");
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					
					//save bitmap to file.
					String cachePath = UtilImage.getShotCachePath(mContext);
					String strFile = cachePath + String.format("/%d.jpg", System.currentTimeMillis());
					File tmpFile = new File(strFile);
					FileOutputStream fos = new FileOutputStream(tmpFile);
					if (fos != null) {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
						fos.close();
						if (strFile != null)
							sendData.setFilePath(strFile);
					}
					
				} catch(Exception ex) {
					ex.printStackTrace();
				}
				// File type 0 and a duration of 10 are sent as text values.
				sendData.setFileType("0");
				sendData.setSecond("10");

				Long created = System.currentTimeMillis();
				sendData.setCreated(created.toString());

				SendFileAsync sendFileAsync = new SendFileAsync(this, mContext, this, sendData);
				sendFileAsync.SendFileData();

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Results of the demo image send are not acted on.
	 */
	@Override
	public void onShotComplete() {

	}

	@Override
	public void onShotFailure() {

	}

	@Override
	public void onShotFailure(String errMsg) {

	}
	/**
	 * The remaining listener methods are required by the implemented interfaces and do nothing on
	 * this screen.
	 */
	@Override
	public void onLogCancel() {

	}
	@Override
	public void onLogCancelComplete() {
		
	}
	@Override
	public void onLogCancelFailure(String errMsg) {
		
	}
	@Override
	public void onLogDataGetComplete(ArrayList<StoryData> logList) {
		
	}
	@Override
	public void onStoryReadComplete(ArrayList<StoryRead> StoryReadList) {
		
	}
	@Override
	public void onStoryReadFailure(String errMsg) {
		
	}
	@Override
	public void onStoryReadComplete() {
		
	}
	@Override
	public void onModRecommendComplete() {
		
	}
	@Override
	public void onModRecommendFailure(String errMsg) {
		
	}
	@Override
	public void onGetPointComplete(int recount, int point) {
		
	}
	@Override
	public void onGetPointFailure(String errMsg) {
		
	}
	@Override
	public void onModPointComplete() {
		
	}
	@Override
	public void onModPointFailure(String errMsg) {
		
	}
	@Override
	public void onGetKakaoMsgComplete(ArrayList<String> strMsg) {
		
	}
	@Override
	public void onGetKakaoMsgFailure(String errMsg) {
		
	}

	@Override
	public void onLogDataGetComplete(ArrayList<StoryData> chatList, boolean isMore) {
		
	}
}
