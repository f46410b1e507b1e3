/*
 * The picture is a mutable ARGB bitmap with a Canvas over it, and finger strokes are drawn into
 * the bitmap itself. Stickers are separate child views of mImageLayout stacked above the
 * ImageView. Sending renders the whole layout, stickers included, into a new bitmap the size of
 * the picture and writes it out as a JPEG. A recording made through PreviewVideo in mCameraLayout
 * replaces the picture with its first frame. The dub sound, the direct-send target and the friend
 * flags live in GlobalData, where other screens set them, and onResume reads them back.
 */
package com.priravan.pictalk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.pictalk.R;
import com.priravan.pictalk.adapter.StickerPagerAdapter;
import com.priravan.pictalk.async.ContactAsync;
import com.priravan.pictalk.async.FriendsAsync;
import com.priravan.pictalk.async.SendFileAsync;
import com.priravan.pictalk.async.VersionAsync;
import com.priravan.pictalk.common.CropOption;
import com.priravan.pictalk.common.CustomDialogOrange;
import com.priravan.pictalk.common.DataEncryptor;
import com.priravan.pictalk.common.PreviewVideo;
import com.priravan.pictalk.common.RequestCode;
import com.priravan.pictalk.common.SessionManager;
import com.priravan.pictalk.common.UtilImage;
import com.priravan.pictalk.data.GlobalData;
import com.priravan.pictalk.data.SecondData;
import com.priravan.pictalk.data.SendFriendsData;
import com.priravan.pictalk.data.SoundList;
import com.priravan.pictalk.listener.ContactListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Home screen: a picture from the album or the camera, drawn on with a finger and decorated with
 * stickers, is sent with its view seconds either straight to the direct-send friend or through
 * FriendsActivity. A picked dub sound goes with the shot, or plays while the camera records.
 */
public class PaintActivity extends Activity implements ContactListener {

	/**
	 * Request code for the crop app's result, checked in onActivityResult.
	 */
	private static final int CROP_IMAGE = 22;
	/**
	 * One day in milliseconds (24*60*60*1000 = 86400000), the minimum gap between version checks.
	 */
	private static final long VERSION_CHECK_INTERVAL = 86400000L;
	// Timeout choices of the timeout button (minutes) and their drawables.
	private static final int[] TIMEOUTS = {0, 10, 30, 60, 1440};
	/**
	 * Index-aligned with TIMEOUTS, so TIMEOUT_IMAGES[i] is the button image for TIMEOUTS[i].
	 */
	private static final int[] TIMEOUT_IMAGES = {R.drawable.pictalk_timeout_0, R.drawable.pictalk_timeout_10m,
		R.drawable.pictalk_timeout_30m, R.drawable.pictalk_timeout_1h, R.drawable.pictalk_timeout_24h};

	private GlobalData globalData;
	private FrameLayout mImageLayout;
	private FrameLayout mCameraLayout;
	private ImageView mImage;
	private View mDubView;
	private TextView mTxtSoundTitle;
	private TextView mTxtTime;
	private Button mBtnTimeout;
	private Button mBtnChangeColor;
	private Dialog mDialog;

	/**
	 * The picture being drawn on. It is always the mutable ARGB_8888 copy made by setPicture, and
	 * mCanvas draws into it.
	 */
	private Bitmap mPicture;
	private Canvas mCanvas;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Shared by the drawing listener, in picture pixels, and by the sticker drag, as the finger's
	 * offset from the translation. Both set it on ACTION_DOWN before using it.
	 */
	private float mLastX, mLastY;

	/**
	 * Seconds the shot can be viewed. It is 10 until a value is picked in the timer dialog.
	 */
	private int mTimer = 10;
	/**
	 * Position in TIMEOUTS. 0 selects the first choice.
	 */
	private int mTimeoutIndex = 0;
	/**
	 * Non-null exactly while recording, and the shutter button checks it to decide whether to
	 * start or stop.
	 */
	private PreviewVideo mPreview;
	/**
	 * Path of the current recording, or null when there is none. send uses it to choose between
	 * sending a video and sending a sound.
	 */
	private String mVideoPath;
	/**
	 * Plays the dub sound during recording and is released by stopDubSound.
	 */
	private MediaPlayer mPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_paint);

		globalData = (GlobalData) getApplication();
		// Set here and again in every onResume.
		globalData.setmPaintContext(this);

		mImageLayout = (FrameLayout) findViewById(R.id.imageLayout);
		mCameraLayout = (FrameLayout) findViewById(R.id.cameraLayout);
		mImage = (ImageView) findViewById(R.id.image);
		mDubView = findViewById(R.id.dubView);
		mTxtSoundTitle = (TextView) findViewById(R.id.txtSoundTitle);
		mTxtTime = (TextView) findViewById(R.id.txtTime);
		mBtnTimeout = (Button) findViewById(R.id.btnTimeout);
		mBtnChangeColor = (Button) findViewById(R.id.btnChangeColor);

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		// 8 density-independent pixels, for example 16 on a density-2 screen. The width applies in
		// bitmap pixels, since strokes are drawn into the picture.
		mPaint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
		setColor(Color.RED);
		mTxtTime.setText(new SecondData().getSecondsName(10));
		// Starts with a blank white picture, so the touch listener always has a bitmap and a
		// canvas to draw on.
		newPicture();

		// A finger draws on the picture; the view stretches the picture, so points are scaled to it.
		mImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				// On a 540-wide view showing a 1080-wide picture, a touch at x 100 becomes x 200.
				float x = ev.getX() * mPicture.getWidth() / v.getWidth();
				float y = ev.getY() * mPicture.getHeight() / v.getHeight();
				// ACTION_DOWN only records the start point. Every later event, moves and the final
				// up, draws a segment from the previous point, so a stroke is built from short
				// lines.
				if (ev.getAction() != MotionEvent.ACTION_DOWN) {
					mCanvas.drawLine(mLastX, mLastY, x, y, mPaint);
					v.invalidate();
				}
				mLastX = x;
				mLastY = y;
				return true;
			}
		});

		findViewById(R.id.btnAlbum).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, RequestCode.openPhotoAlbum);
			}
		});
		findViewById(R.id.btnShutter).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// One button both starts and stops recording.
				if (mPreview == null) startRecord(); else stopRecord();
			}
		});
		findViewById(R.id.btnRotate).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SessionManager sm = new SessionManager(PaintActivity.this);
				// Toggles the stored camera between 0 and 1 (1 - 0 = 1, 1 - 1 = 0). The change
				// takes effect at the next recording.
				sm.setCameraKind(1 - sm.getCameraKind());
				globalData.setCameraKind(sm.getCameraKind());
			}
		});
		mBtnChangeColor.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openDialog(R.layout.custom_dialog_color);
				// Each colour button is painted in its colour, which the brush takes.
				ViewGroup colors = (ViewGroup) mDialog.findViewById(R.id.colorLayout);
				for (int i = 0; i < colors.getChildCount(); i++) {
					colors.getChildAt(i).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							setColor(((ColorDrawable) v.getBackground()).getColor());
							mDialog.dismiss();
						}
					});
				}
			}
		});
		findViewById(R.id.stickerLayout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Nothing opens until the sticker lists are in GlobalData.
				if (globalData.getStickerLists() == null) return;
				openDialog(R.layout.custom_dialog_sticker);
				StickerPagerAdapter adapter = new StickerPagerAdapter(PaintActivity.this, globalData.getStickerLists(), PaintActivity.this);
				adapter.setCount(globalData.getStickerLists().size());
				((ViewPager) mDialog.findViewById(R.id.stickerPager)).setAdapter(adapter);
			}
		});
		findViewById(R.id.btnDub).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(PaintActivity.this, SoundGroupActivity.class));
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}
		});
		findViewById(R.id.btnDubClose).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the selection hides the dub bar, and send then attaches no sound.
				globalData.setSelectSoundList(null);
				showDub();
			}
		});
		findViewById(R.id.btnTimer).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String[] seconds = new SecondData().getSeconds();
				new AlertDialog.Builder(PaintActivity.this).setItems(seconds, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Strips every non-digit from the chosen label and parses what remains as
						// the seconds. For example, a label whose digits are 1 and 0 sets 10.
						mTimer = Integer.parseInt(seconds[which].replaceAll("[^0-9]", ""));
						mTxtTime.setText(seconds[which]);
					}
				}).show();
			}
		});
		mBtnTimeout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Steps through the five choices and wraps around, so index 4 (1440 minutes) plus
				// 1 goes back to 0.
				mTimeoutIndex = (mTimeoutIndex + 1) % TIMEOUTS.length;
				mBtnTimeout.setBackgroundResource(TIMEOUT_IMAGES[mTimeoutIndex]);
			}
		});
		findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send();
			}
		});

		setTab(R.id.btnList, R.id.tabLogLayout, LogActivity.class);
		setTab(R.id.BtnStory, R.id.tabStory, StoryActivity.class);
		setTab(R.id.btnFriends, R.id.tabFriendsLayout, FriendsActivity.class);
		setTab(R.id.btnConfig, R.id.tabConfigLayout, ConfigActivity.class);

		// the friends for the send list and the pending requests for the friends tab's mark
		SessionManager session = new SessionManager(this);
		// Loading friends and pending requests, and the contacts prompt, all need a logged-in
		// session.
		if (session.checkLoginBySession()) {
			FriendsAsync friends = new FriendsAsync(this, this);
			friends.getFriends(null, globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(), "1");
			friends.getPendFriendsCheck(globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(), "2");
			// The prompt is shown only while the stored flag is 0, and askSearchFriends sets it on
			// any answer.
			if (session.getSearchFriend() == 0) askSearchFriends();
		}
		// The tutorial starts on top of this screen while getFirstLogin is false.
		if (!session.getFirstLogin()) {
			startActivity(new Intent(this, TutoRecommendActivity.class));
		}
		// Login resets the last check to 0, so a fresh login checks the version at once.
		Long checked = globalData.getgVersionUpdated();
		// A check runs if none was ever recorded (null) or the last one is over a day old. The
		// time is stored before the request, so reopening the screen within the day does not
		// repeat the check.
		if (checked == null || checked + VERSION_CHECK_INTERVAL < System.currentTimeMillis()) {
			globalData.setgVersionUpdated(System.currentTimeMillis());
			try {
				int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				new VersionAsync(this, this).checkVersion(globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(), version);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		globalData.setmPaintContext(this);
		showDub();
		// The tab buttons switch to their "new" drawables while GlobalData flags unseen logs,
		// friends or stories. The flags are read again on every resume.
		findViewById(R.id.btnList).setBackgroundResource(globalData.ismNewLog() ? R.drawable.btn_shot_list_new : R.drawable.btn_shot_list);
		findViewById(R.id.btnFriends).setBackgroundResource(globalData.ismNewFriends() ? R.drawable.btn_shot_friends_new : R.drawable.btn_shot_friends);
		findViewById(R.id.BtnStory).setBackgroundResource(globalData.ismNewStory() ? R.drawable.btn_shot_story_new : R.drawable.btn_shot_story);
	}

	@Override
	protected void onPause() {
		// A recording cannot continue in the background, so pausing stops it, which also takes its
		// frame and stops the dub sound.
		if (mPreview != null) stopRecord();
		stopDubSound();
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results matter. A cancelled crop or send leaves the current shot
		// untouched.
		if (resultCode != RESULT_OK) return;
		if (requestCode == RequestCode.friendsActivityCode) {
			// FriendsActivity sent the shot, so the screen resets for the next one.
			clearShot();
		} else if (requestCode == RequestCode.openPhotoAlbum && data != null) {
			cropImage(data.getData());
		} else if (requestCode == CROP_IMAGE && data != null) {
			Bitmap bitmap = data.getParcelableExtra("data");
			// Some crop apps return a URI instead of the "data" bitmap, and that URI is decoded
			// here.
			setPicture(bitmap != null ? bitmap : decode(data.getData()));
		}
	}

	/**
	 * Places the sticker in the middle of the picture, where a finger can move it, and puts it first
	 * in the recent stickers.
	 */
	public void showStickerImage(String filePath) {
		// Closes whatever dialog mDialog holds, which is normally the sticker picker.
		if (mDialog != null) mDialog.dismiss();
		ImageView sticker = new ImageView(this);
		sticker.setImageBitmap(BitmapFactory.decodeFile(filePath));
		sticker.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				if (ev.getAction() == MotionEvent.ACTION_DOWN) {
					// Stores the finger's offset from the sticker's current translation, so
					// dragging moves the sticker without it jumping to the finger. With
					// translation 50 and the finger at 300 the offset is 250, and moving the
					// finger to 320 gives translation 70.
					mLastX = ev.getRawX() - v.getTranslationX();
					mLastY = ev.getRawY() - v.getTranslationY();
				} else {
					v.setTranslationX(ev.getRawX() - mLastX);
					v.setTranslationY(ev.getRawY() - mLastY);
				}
				return true;
			}
		});
		// Centred in the layout, above the picture view and any earlier stickers. setPicture
		// removes them all.
		mImageLayout.addView(sticker, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		SessionManager sm = new SessionManager(this);
		ArrayList<String> recent = globalData.getRecentStickerList();
		// Uses GlobalData's list if it has one, otherwise the session's saved list.
		// addFitstRecentStickerList puts this path first, and the result is written back to the
		// session.
		globalData.setRecentStickerList(globalData.addFitstRecentStickerList(recent != null ? recent : sm.getRecentSticker(), filePath));
		sm.setRecentSticker(globalData.getRecentStickerList());
	}

	/**
	 * Plays the picked dub sound; PreviewVideo calls it once the recording has started.
	 */
	public void playDubSound() {
		SoundList sound = globalData.getSelectSoundList();
		// With no selection or no file path, nothing plays.
		if (sound == null || sound.getSoundFileFullPath() == null) return;
		try {
			// prepare is synchronous, so start runs only once the file is ready. Any failure is
			// only logged, and recording continues without sound.
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(sound.getSoundFileFullPath());
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopDubSound() {
		if (mPlayer != null) {
			// Setting the field to null after release makes a second call do nothing.
			mPlayer.release();
			mPlayer = null;
		}
	}

	private void showDub() {
		SoundList sound = globalData.getSelectSoundList();
		boolean picked = sound != null && sound.getSoundFileFullPath() != null;
		mDubView.setVisibility(picked ? View.VISIBLE : View.GONE);
		if (picked) mTxtSoundTitle.setText(sound.getTitle());
	}

	private void startRecord() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The file is named by the current milliseconds, so each recording gets a new file in the
		// shot cache.
		mVideoPath = UtilImage.getShotCachePath(this) + String.format("/%d.mp4", System.currentTimeMillis());
		// The stored camera choice selects which camera records.
		mPreview = new PreviewVideo(this, mVideoPath, null, new SessionManager(this).getCameraKind(), dm.heightPixels, dm.widthPixels);
		mCameraLayout.addView(mPreview);
		mCameraLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Ends the recording; its first frame becomes the picture to draw on.
	 */
	private void stopRecord() {
		try {
			// A failed stop or frame read lands in the catch, which keeps mVideoPath only if the
			// video file exists.
			mPreview.getmRecorder().stop();
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(mVideoPath);
			// Takes the frame at time 0, the first one. A null frame leaves the current picture in
			// place.
			Bitmap frame = retriever.getFrameAtTime(0);
			retriever.release();
			if (frame != null) setPicture(frame);
		} catch (Exception e) {
			e.printStackTrace();
			if (!new File(mVideoPath).exists()) mVideoPath = null;
		}
		// This cleanup runs on both success and failure, so the preview is always removed and
		// mPreview set back to null.
		stopDubSound();
		mCameraLayout.removeView(mPreview);
		mCameraLayout.setVisibility(View.GONE);
		mPreview = null;
	}

	/**
	 * Offers the crop apps found for the picked image; without one the image is used as it is.
	 */
	private void cropImage(final Uri uri) {
		Intent crop = new Intent("com.android.camera.action.CROP");
		crop.setDataAndType(uri, "image/*");
		// No output size is requested, so the crop app returns its own size in the "data" extra.
		crop.putExtra("return-data", true);
		final ArrayList<CropOption> options = new ArrayList<CropOption>();
		for (ResolveInfo info : getPackageManager().queryIntentActivities(crop, 0)) {
			CropOption co = new CropOption();
			co.title = info.loadLabel(getPackageManager());
			co.appIntent = new Intent(crop).setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
			options.add(co);
		}
		// With no crop app, the picked image is decoded and used directly.
		if (options.isEmpty()) {
			setPicture(decode(uri));
			return;
		}
		CharSequence[] titles = new CharSequence[options.size()];
		for (int i = 0; i < titles.length; i++) titles[i] = options.get(i).title;
		new AlertDialog.Builder(this).setItems(titles, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startActivityForResult(options.get(which).appIntent, CROP_IMAGE);
			}
		}).show();
	}

	/**
	 * Decodes the image, sampled down to about the screen width.
	 */
	private Bitmap decode(Uri uri) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the image size and allocates no pixels.
			opts.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			// The sample size is the integer ratio of image width to screen width, with a minimum
			// of 1. A 4000-pixel image on a 1080 screen gives 3, but the decoder uses only powers
			// of two, so 3 acts as 2 and the result is about 2000 wide.
			opts.inSampleSize = Math.max(1, opts.outWidth / getResources().getDisplayMetrics().widthPixels);
			// The first pass consumed the stream, so it is opened again for the real decode.
			opts.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			// The null return makes setPicture show the pick error.
			return null;
		}
	}

	/**
	 * Makes a drawable copy of the bitmap the new picture, without stickers.
	 */
	private void setPicture(Bitmap bitmap) {
		if (bitmap == null) {
			Toast.makeText(this, R.string.alert_msg_pick_pic_error, Toast.LENGTH_SHORT).show();
			return;
		}
		// The copy is mutable and ARGB_8888 whatever the source was, since a Canvas needs a
		// mutable bitmap. The source bitmap itself is never drawn on.
		mPicture = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		mCanvas = new Canvas(mPicture);
		mImage.setImageBitmap(mPicture);
		// Child 0 is the picture view and every later child is a sticker, so this removes all
		// stickers. With only the picture present, it removes zero views.
		mImageLayout.removeViews(1, mImageLayout.getChildCount() - 1);
	}

	private void newPicture() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// As wide as the screen and 4:3 tall, so a 1080-pixel screen gives 1080 by 1440.
		Bitmap blank = Bitmap.createBitmap(dm.widthPixels, dm.widthPixels * 4 / 3, Bitmap.Config.ARGB_8888);
		blank.eraseColor(Color.WHITE);
		setPicture(blank);
	}

	/**
	 * A white picture, no video and no dub sound, ready for a new shot.
	 */
	private void clearShot() {
		newPicture();
		// Forgets the video, so the next send is a plain picture.
		mVideoPath = null;
		globalData.setSelectSoundList(null);
		showDub();
	}

	/**
	 * Asks once whether to make friends of the users whose numbers are in the contacts.
	 */
	private void askSearchFriends() {
		View.OnClickListener answer = new View.OnClickListener() {
			public void onClick(View v) {
				mDialog.dismiss();
				// The answer is stored whichever button was pressed, so the question is never
				// asked again.
				new SessionManager(PaintActivity.this).setSearchFriend();
				if (v.getId() == R.id.btnDialogOk) {
					new ContactAsync(PaintActivity.this, PaintActivity.this, PaintActivity.this).searchAutoFriends();
				}
			}
		};
		// Both buttons share one listener, which tells them apart by id.
		CustomDialogOrange ask = new CustomDialogOrange(this, answer, answer);
		ask.getTextTitle().setText(R.string.first_search_title);
		ask.getTextContent().setText(R.string.first_search_content);
		ask.getBtnCancel().setText(R.string.first_search_cancel);
		// Kept in mDialog so the listener can dismiss it.
		mDialog = ask;
		ask.show();
	}

	/**
	 * The automatic search made friends on the server: the local friends table takes them.
	 */
	@Override
	public void onSendContactComplete() {
		new FriendsAsync(this, this).getFriends(null, globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(), "1");
	}

	@Override
	public void onSendContactFailure(String msg) {}

	@Override
	public void onSendContactFailure() {}

	@Override
	public void onAddFriendsListener(String userNo, String userKey, String authKey, String userNick) {}

	private void setColor(int color) {
		// The brush and the button share the colour, so the button shows what will be drawn.
		mPaint.setColor(color);
		mBtnChangeColor.setBackgroundColor(color);
		// the word stays readable on a dark colour
		mBtnChangeColor.setTextColor(Color.luminance(color) > 0.18f ? Color.BLACK : Color.WHITE);
	}

	private void openDialog(int layout) {
		// Each call creates a new dialog and replaces mDialog's reference to any earlier one.
		mDialog = new Dialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(layout);
		// as wide as the screen, so the weighted colour buttons get their share
		mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mDialog.show();
	}

	/**
	 * Writes the picture with its drawing and stickers as a JPEG, then sends it to the direct-send
	 * friend or lets FriendsActivity pick the friends.
	 */
	private void send() {
		// The JPEG goes to the shot cache, named by the current milliseconds.
		String filePath = UtilImage.getShotCachePath(this) + String.format("/%d.jpg", System.currentTimeMillis());
		try {
			// The output has the picture's pixel size, not the view's size.
			Bitmap shot = Bitmap.createBitmap(mPicture.getWidth(), mPicture.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(shot);
			// Scales layout coordinates up to picture pixels, so drawing the layout renders the
			// stretched picture at full size with stickers where they appear on screen. A 540 by
			// 720 layout over a 1080 by 1440 picture scales by 2 on both axes.
			canvas.scale((float) shot.getWidth() / mImageLayout.getWidth(), (float) shot.getHeight() / mImageLayout.getHeight());
			mImageLayout.draw(canvas);
			FileOutputStream fos = new FileOutputStream(filePath);
			// Quality 75 out of 100.
			shot.compress(Bitmap.CompressFormat.JPEG, 75, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.error_FailedImageSave, Toast.LENGTH_SHORT).show();
			// Nothing is sent if the file could not be written.
			return;
		}
		// A recorded video carries its own sound; otherwise the picked dub sound goes with the picture.
		SoundList sound = globalData.getSelectSoundList();
		String soundPath = (mVideoPath == null && sound != null) ? sound.getSoundFileFullPath() : null;
		// Minutes chosen with the timeout button; for example, index 2 sends 30.
		int timeout = TIMEOUTS[mTimeoutIndex];

		// Direct send skips the friend picker. The request is built here for the one friend named
		// in GlobalData and sent at once.
		if (globalData.isDirectSend()) {
			SendFriendsData data = new SendFriendsData();
			data.setPicDel("1");
			data.setUserNo(globalData.getUserNo());
			data.setAk(globalData.getAk());
			data.setUserKey(globalData.getUserKey());
			data.setUserNick(globalData.getNick());
			data.setFriendsId(new String[] {globalData.getDirectFriendNo()});
			data.setFriendsNick(new String[] {globalData.getDirectFriendNick()});
			// The shot code is derived with DataEncryptor and "sha-1" from the nick (or NoNick_),
			// the user number and the current time, so shots sent at different times get different
			// codes.
			String keys = "thisShot-" + (globalData.getNick() != null ? globalData.getNick() : "NoNick_")
					+ "_" + globalData.getUserNo() + "_" + Calendar.getInstance().getTime().toString();
			data.setShotCode(new DataEncryptor().encrypt(keys, "sha-1"));
			data.setFilePath(filePath);
			data.setSoundFilePath(soundPath);
			data.setbSound(soundPath != null);
			data.setVideoPath(mVideoPath);
			// With a video, the written picture doubles as its thumbnail.
			data.setThumbFilePath(mVideoPath != null ? filePath : null);
			data.setbVideo(mVideoPath != null);
			data.setFileType("0");
			data.setSecond(String.valueOf(mTimer));
			data.setTimeout(String.valueOf(timeout));
			data.setCreated(Long.valueOf(System.currentTimeMillis()).toString());
			new SendFileAsync(null, this, this, data).SendFileData();

			// The direct-send target is used once and then cleared, and the screen resets without
			// waiting for the upload's result.
			globalData.setDirectSend(false);
			globalData.setDirectFriendNo(null);
			globalData.setDirectFriendNick(null);
			clearShot();
			return;
		}

		// Opened from here, FriendsActivity picks recipients instead of only listing friends.
		globalData.setJustFriends(false);
		Intent intent = new Intent(this, FriendsActivity.class);
		intent.putExtra("ImageFilename", filePath);
		// Extras are added only when present, so without a sound or video FriendsActivity finds no
		// such keys.
		if (soundPath != null) {
			intent.putExtra("SoundFileName", soundPath);
			intent.putExtra("sound", "1");
		}
		if (mVideoPath != null) {
			intent.putExtra("VideoFileName", mVideoPath);
			intent.putExtra("VideoThumbnail", filePath);
			intent.putExtra("video", "1");
		}
		intent.putExtra("FileType", "0");
		intent.putExtra("timer", mTimer);
		intent.putExtra("timeout", timeout);
		// The result returns to onActivityResult, which clears the shot on RESULT_OK.
		startActivityForResult(intent, RequestCode.friendsActivityCode);
	}

	/**
	 * A tab opens its screen over this one, which stays below as the home screen.
	 */
	private void setTab(int buttonId, int layoutId, final Class<?> target) {
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(PaintActivity.this, target);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The friends tab shows the plain list, and the flag is set in GlobalData as well
				// as in the extra.
				if (target == FriendsActivity.class) {
					intent.putExtra("justfriends", true);
					globalData.setJustFriends(true);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}
		};
		findViewById(buttonId).setOnClickListener(listener);
		findViewById(layoutId).setOnClickListener(listener);
	}
}
