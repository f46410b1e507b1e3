/*
 * Every server change goes through ConfigAsync, EventAsync or ProfileImageAsync with the user
 * number, key and ak from GlobalData. This activity is its own listener, so answers come back
 * through the completion and failure callbacks below. Local state is written only on success, into
 * both the session and GlobalData, while a failure restores the views from them. Some requests
 * keep their input in a field, so the callback, which gets no value or may get null, can store it.
 * Profile pictures go from the album pick, through an optional crop app, to two cache JPEGs, an
 * upload and then a name save.
 */
package com.priravan.pictalk.activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.pictalk.R;
import com.priravan.pictalk.async.ConfigAsync;
import com.priravan.pictalk.async.EventAsync;
import com.priravan.pictalk.async.ProfileImageAsync;
import com.priravan.pictalk.common.CellphoneNumberUtility;
import com.priravan.pictalk.common.CropOption;
import com.priravan.pictalk.common.CustomDialogOrange;
import com.priravan.pictalk.common.FacebookUserInfo;
import com.priravan.pictalk.common.RequestCode;
import com.priravan.pictalk.common.SessionManager;
import com.priravan.pictalk.common.SnsUtil;
import com.priravan.pictalk.data.GlobalData;
import com.priravan.pictalk.listener.ConfigListener;
import com.priravan.pictalk.listener.EventListener;
import com.priravan.pictalk.listener.ProfileListener;

/**
 * Settings: push/auto-accept/server picture flags, nick, password, phone, profile picture,
 * recommender and points, log out. Opened by the config tab; Back goes to PaintActivity.
 */
public class ConfigActivity extends BaseActivity implements ConfigListener, ProfileListener, EventListener {

	// request code for the crop screen; RequestCode holds 1..21
	private static final int CROP_FROM_ALBUM = 22;
	// points one exchange spends (recommend_minimum_exchange_warning)
	private static final int MIN_EXCHANGE_POINT = 10;

	private Context mContext;
	private GlobalData globalData;
	private SessionManager mSession;
	private CheckBox mChkPush, mChkAuto, mChkDelPic;
	private EditText mEditNick, mEdNowPass, mEdPass1, mEdPass2;
	private LinearLayout mPassLayout;
	private TextView mTxtPhone, mTxtRecommend, mTxtCoin;
	private ImageView mProfileImage;
	/**
	 * These hold the values of a pending request for the callback that stores them: the nick and
	 * phone that were sent, and the uploaded picture names that a name save may not echo back.
	 */
	private String mNewNick, mPhoneNumber, mPic, mPicS;
	private ProfileImageAsync mProfileImageAsync;
	/**
	 * Holds the most recently shown dialog. The OK listeners passed to confirm dismiss the dialog
	 * through this field.
	 */
	private CustomDialogOrange mCustomDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_config);
		mContext = this;
		globalData = (GlobalData) getApplication();
		mSession = new SessionManager(mContext);
		mProfileImageAsync = new ProfileImageAsync(this, mContext, this);

		mChkPush = (CheckBox) findViewById(R.id.config_push_checkbox);
		mChkAuto = (CheckBox) findViewById(R.id.config_friend_auto_checkbox);
		mChkDelPic = (CheckBox) findViewById(R.id.config_del_server_pic_checkbox);
		// The boxes start from the session copy, and onModConfigFailure resets them to that same
		// copy.
		mChkPush.setChecked(mSession.isPushStatus());
		mChkAuto.setChecked(mSession.isAutoAccept());
		mChkDelPic.setChecked(mSession.isPicDel());
		// One listener serves all three boxes, so any tap sends the full set of three flags, not
		// only the one that changed. The box already shows its new state before the server
		// answers.
		OnClickListener saveConfig = new OnClickListener() {
			public void onClick(View v) {
				// server encoding: push "0" = on, auto "1" = on, delpic "1" = keep
				new ConfigAsync(mContext, ConfigActivity.this, ConfigActivity.this).modConfig(
						globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(),
						mChkPush.isChecked() ? "0" : "1", mChkAuto.isChecked() ? "1" : "0",
						mChkDelPic.isChecked() ? "0" : "1");
			}
		};
		mChkPush.setOnClickListener(saveConfig);
		mChkAuto.setOnClickListener(saveConfig);
		mChkDelPic.setOnClickListener(saveConfig);

		mEditNick = (EditText) findViewById(R.id.edit_nickname);
		mEditNick.setText(globalData.getNick());
		mEditNick.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Runs for every editor action, not only Done, and keeps the trimmed text for
				// onModNickComplete. An empty nick is ignored silently and an unchanged one raises
				// a warning. Returning true in every case consumes the action.
				mNewNick = mEditNick.getText().toString().trim();
				if (mNewNick.length() == 0) {
					return true;
				}
				if (mNewNick.equals(globalData.getNick())) {
					alert(getString(R.string.config_samenickname));
					return true;
				}
				new ConfigAsync(mContext, ConfigActivity.this, ConfigActivity.this).modNickname(
						globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(), mNewNick);
				return true;
			}
		});

		mPassLayout = (LinearLayout) findViewById(R.id.passLayout);
		mEdNowPass = (EditText) findViewById(R.id.ed_nowpass);
		mEdPass1 = (EditText) findViewById(R.id.ed_pass1);
		mEdPass2 = (EditText) findViewById(R.id.ed_pass2);
		findViewById(R.id.btnChangePass).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Facebook logins get a warning instead of the password panel.
				if (globalData.isbFacebookLogin()) {
					alert(getString(R.string.config_facebook_password_warning));
				} else {
					mPassLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		findViewById(R.id.btnChangePassCancel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				closePassLayout();
			}
		});
		findViewById(R.id.btnChangePassOk).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				changePassword();
			}
		});

		mTxtPhone = (TextView) findViewById(R.id.config_text_phone);
		showPhone(globalData.getPhone());
		findViewById(R.id.btnChangePhone).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				savePhoneNumber();
			}
		});

		mProfileImage = (ImageView) findViewById(R.id.profile_imageview);
		imageLoader.displayImage(globalData.getPic1(), mProfileImage);
		findViewById(R.id.btnProfileEdit).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
				startActivityForResult(intent, RequestCode.openPhotoAlbum);
			}
		});

		mTxtRecommend = (TextView) findViewById(R.id.txtRecommend);
		Button btnRecommend = (Button) findViewById(R.id.btnRecommend);
		// A user who already has a recommender sees that nick and the button is hidden. Otherwise
		// the button opens JoinRecommendActivity.
		if (globalData.getRecommendNick() != null) {
			mTxtRecommend.setText(globalData.getRecommendNick());
			btnRecommend.setVisibility(View.GONE);
		} else {
			mTxtRecommend.setText(R.string.config_recommend_nothing);
		}
		btnRecommend.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(mContext, JoinRecommendActivity.class));
			}
		});

		mTxtCoin = (TextView) findViewById(R.id.txtCoinTitle);
		showPoint();
		findViewById(R.id.btnCoinMore).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				exchangePoint();
			}
		});
		// Points are fetched on every creation. Until onGetPointComplete arrives, the stored value
		// from GlobalData is shown, and a failure leaves it unchanged.
		new EventAsync(mContext, this, this).getPoint(globalData.getUserNo(), globalData.getUserKey(), globalData.getAk());

		findViewById(R.id.config_logout).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				confirm(R.string.alert_msg_logout_title, R.string.alert_msg_logout, new OnClickListener() {
					public void onClick(View v) {
						mCustomDialog.dismiss();
						logout();
					}
				});
			}
		});

		setTabMenu();
	}

	/**
	 * Wires each tab's button and its layout to one listener. The chosen screen is started with
	 * CLEAR_TOP and this one is finished, so settings never stays beneath another tab. The
	 * fallback branch, the camera tab, also adds SINGLE_TOP so that an existing PaintActivity is
	 * reused instead of recreated.
	 */
	private void setTabMenu() {
		OnClickListener tab = new OnClickListener() {
			public void onClick(View v) {
				int id = v.getId();
				Intent intent;
				if (id == R.id.BtnStory || id == R.id.tabStory) {
					intent = new Intent(mContext, StoryActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else if (id == R.id.btnList || id == R.id.tabLogLayout) {
					intent = new Intent(mContext, LogActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else if (id == R.id.btnFriends || id == R.id.tabFriendsLayout) {
					intent = new Intent(mContext, FriendsActivity.class);
					intent.putExtra("justfriends", true);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Opened from a tab, the friends screen is the plain friend list. The flag is
					// set in GlobalData as well as in the extra.
					globalData.setJustFriends(true);
				} else {
					intent = new Intent(mContext, PaintActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
				finish();
			}
		};
		int[] ids = { R.id.BtnStory, R.id.tabStory, R.id.btnList, R.id.tabLogLayout, R.id.btnFriends,
				R.id.tabFriendsLayout, R.id.btnImage, R.id.tabCameraLayout };
		for (int id : ids) {
			findViewById(id).setOnClickListener(tab);
		}
	}

	/**
	 * Checks in order that the current, new and repeated fields are non-empty, that the current
	 * one matches the stored password, and that the two new ones match. The first check that fails
	 * shows its alert and nothing is sent. For example, with a stored password "a", entering now
	 * "a", pass1 "b" and pass2 "c" fails only the last check.
	 */
	private void changePassword() {
		String now = mEdNowPass.getText().toString();
		String pass1 = mEdPass1.getText().toString();
		String pass2 = mEdPass2.getText().toString();
		if (now.length() == 0) {
			alert(getString(R.string.config_nowpass));
		} else if (pass1.length() == 0) {
			alert(getString(R.string.config_nopass1));
		} else if (pass2.length() == 0) {
			alert(getString(R.string.config_nopass2));
		} else if (!now.equals(globalData.getPass())) {
			alert(getString(R.string.config_nomatchpass));
		} else if (!pass1.equals(pass2)) {
			alert(getString(R.string.config_nomatchnewpass));
		} else {
			// pass1 is the new password (reported back by onModPassComplete), pass2 the current one
			new ConfigAsync(mContext, this, this).modPassword(globalData.getUserNo(), globalData.getUserKey(),
					globalData.getAk(), pass1, now);
		}
	}

	/**
	 * Empties all three fields before hiding the panel, so reopening it shows blank fields.
	 */
	private void closePassLayout() {
		mEdNowPass.setText("");
		mEdPass1.setText("");
		mEdPass2.setText("");
		mPassLayout.setVisibility(View.GONE);
	}

	/** As SearchFriendsActivity.SavePhoneNumber: the device's own number in E.164. */
	private void savePhoneNumber() {
		// The number is read only after the user confirms. The country values and the device
		// number come from CellphoneNumberUtility and are combined into mPhoneNumber, which
		// onModPhoneComplete stores.
		new AlertDialog.Builder(this).setMessage(R.string.config_getphonealert)
		.setPositiveButton(getString(R.string.default_Confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String iso = CellphoneNumberUtility.getIso3166AlphaCodeByMCC(mContext);
				String countryCode = CellphoneNumberUtility.getCountryCode(mContext, false);
				String number = CellphoneNumberUtility.getMyPhoneNumber(mContext, countryCode, false);
				mPhoneNumber = CellphoneNumberUtility.getPhoneNumberE164Format(iso, number, false);
				new ConfigAsync(mContext, ConfigActivity.this, ConfigActivity.this).modPhone(
						globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(), mPhoneNumber);
			}
		}).setNegativeButton(getString(R.string.default_Cancel), null).show();
	}

	private void showPhone(String phone) {
		// A null phone shows the title with an empty value instead of "null".
		mTxtPhone.setText(getString(R.string.config_phone_title) + " : " + (phone == null ? "" : phone));
	}

	private void showPoint() {
		mTxtCoin.setText(getString(R.string.recommend_coin_title) + " " + globalData.getRecommendPoint());
	}

	/**
	 * With fewer than MIN_EXCHANGE_POINT points it only warns: 9 points gives the warning, while
	 * 10 or more asks for confirmation and then modPoint spends exactly 10. The local count is not
	 * lowered here, because onModPointComplete fetches it again.
	 */
	private void exchangePoint() {
		if (globalData.getRecommendPoint() < MIN_EXCHANGE_POINT) {
			alert(getString(R.string.recommend_minimum_exchange_warning));
			return;
		}
		confirm(R.string.recommend_request_ticket_title, R.string.recommend_request_ticket_content, new OnClickListener() {
			public void onClick(View v) {
				mCustomDialog.dismiss();
				new ConfigAsync(mContext, ConfigActivity.this, ConfigActivity.this).modPoint(globalData.getUserNo(),
						globalData.getUserKey(), globalData.getAk(), MIN_EXCHANGE_POINT);
			}
		});
	}

	/**
	 * delRegId must run before clearData, because it takes its credentials from GlobalData. After
	 * that the session, the SNS login, the Facebook flag and GlobalData are cleared, and the app
	 * restarts at SplashActivity.
	 */
	private void logout() {
		new ConfigAsync(mContext, this).delRegId(globalData.getUserNo(), globalData.getUserKey(), globalData.getAk());
		mSession.logoutUser();
		new SnsUtil().clearLogin(this);
		FacebookUserInfo.Login = false;
		globalData.clearData();
		Intent intent = new Intent(mContext, SplashActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or crop, or one that returns no intent, changes nothing.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == RequestCode.openPhotoAlbum && data.getData() != null) {
			cropImage(data.getData());
		} else if (requestCode == CROP_FROM_ALBUM && data.getExtras() != null) {
			// The crop app was asked for return-data, so the cropped picture arrives as the "data"
			// parcelable.
			sendProfileImage((Bitmap) data.getExtras().getParcelable("data"));
		}
	}

	/** Offers the crop apps as CropOptions; without one the picked picture is sent as it is. */
	private void cropImage(Uri uri) {
		// Asks for a scaled 300 by 300 square that comes back in the result intent rather than in
		// a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
		// When no app handles the crop action, the picture is decoded at reduced size and sent
		// uncropped.
		if (list.size() == 0) {
			sendProfileImage(decodeUri(uri));
			return;
		}
		final ArrayList<CropOption> options = new ArrayList<CropOption>();
		for (ResolveInfo res : list) {
			CropOption co = new CropOption();
			co.title = getPackageManager().getApplicationLabel(res.activityInfo.applicationInfo);
			co.icon = getPackageManager().getApplicationIcon(res.activityInfo.applicationInfo);
			// Each option gets its own copy of the intent, pointed at one app's activity, so all
			// options carry the same extras.
			co.appIntent = new Intent(intent);
			co.appIntent.setComponent(new android.content.ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			options.add(co);
		}
		// A single crop app starts directly, and only two or more apps bring up the choice list.
		if (options.size() == 1) {
			startActivityForResult(options.get(0).appIntent, CROP_FROM_ALBUM);
			return;
		}
		CharSequence[] titles = new CharSequence[options.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = options.get(i).title;
		}
		new AlertDialog.Builder(this).setItems(titles, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startActivityForResult(options.get(which).appIntent, CROP_FROM_ALBUM);
			}
		}).show();
	}

	private Bitmap decodeUri(Uri uri) {
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// Sample size 4 keeps every fourth pixel in each direction, so a 4000x3000 image
			// decodes to 1000x750, which is a sixteenth of the pixels.
			opt.inSampleSize = 4;
			InputStream in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, opt);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure this returns null. sendProfileImage then throws inside its own try on
			// the null bitmap and shows the pick error.
			return null;
		}
	}

	/** Writes the full and the small picture and uploads both. */
	private void sendProfileImage(Bitmap bitmap) {
		try {
			// The file names in the cache directory are fixed, so each upload overwrites the
			// previous pair.
			File pic = new File(getCacheDir(), "profile.jpg");
			File picS = new File(getCacheDir(), "profile_s.jpg");
			saveJpeg(bitmap, pic);
			// The small copy is 100 pixels wide, and its height keeps the picture's ratio with a
			// minimum of 1. A 300x300 crop gives 100x100, and a 1000x750 picture gives 100x75.
			saveJpeg(Bitmap.createScaledBitmap(bitmap, 100, Math.max(1, 100 * bitmap.getHeight() / bitmap.getWidth()), true), picS);
			// Only the file paths are passed here. onSendProfileImageComplete then saves the
			// returned names with SaveFileName.
			mProfileImageAsync.SendFileData(globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(),
					pic.getPath(), picS.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			alert(getString(R.string.alert_msg_pick_pic_error));
		}
	}

	private void saveJpeg(Bitmap bitmap, File file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		// Quality 90 out of 100. The stream is closed only after compress returns.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	private void alert(String msg) {
		// an async answer may arrive after a tab or Back closed the screen
		if (isFinishing()) return;
		mCustomDialog = new CustomDialogOrange(mContext, 1);
		mCustomDialog.getTextTitle().setText(R.string.app_name);
		mCustomDialog.getTextContent().setText(msg);
		mCustomDialog.show();
	}

	/**
	 * Cancel always just dismisses the dialog. The ok listener must dismiss mCustomDialog itself
	 * before acting, as both callers do.
	 */
	private void confirm(int title, int msg, OnClickListener ok) {
		if (isFinishing()) return;
		mCustomDialog = new CustomDialogOrange(mContext, ok, new OnClickListener() {
			public void onClick(View v) {
				mCustomDialog.dismiss();
			}
		});
		mCustomDialog.getTextTitle().setText(title);
		mCustomDialog.getTextContent().setText(msg);
		mCustomDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not return to the screen below. It opens PaintActivity, reused through
		// CLEAR_TOP and SINGLE_TOP, and finishes settings.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, PaintActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onModConfigComplete() {
		// The boxes already hold the values that were sent, so on success they are copied into
		// both the session and GlobalData.
		mSession.setPushStatus(mChkPush.isChecked());
		mSession.setAutoAccept(mChkAuto.isChecked());
		mSession.setPicDel(mChkDelPic.isChecked());
		globalData.setmBoolPush(mChkPush.isChecked());
		globalData.setmBoolAuto(mChkAuto.isChecked());
		globalData.setmBoolDelPic(mChkDelPic.isChecked());
		Toast.makeText(mContext, R.string.config_save_success, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onModConfigFailure() {
		// The session still holds the last saved values, so resetting the boxes from it undoes the
		// tap that failed.
		mChkPush.setChecked(mSession.isPushStatus());
		mChkAuto.setChecked(mSession.isAutoAccept());
		mChkDelPic.setChecked(mSession.isPicDel());
		Toast.makeText(mContext, R.string.config_save_failure, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onModNickComplete() {
		// Stores mNewNick, the value that was set when the editor action sent the request.
		mSession.setNick(mNewNick);
		globalData.setNick(mNewNick);
		alert(getString(R.string.config_changeNickSuccess));
	}

	@Override
	public void onModNickFailure(String msg) {
		// Puts the current nick back so the field does not show a name the server refused.
		mEditNick.setText(globalData.getNick());
		alert(msg);
	}

	@Override
	public void onModPassComplete(String pass) {
		// Stores the password ConfigAsync reports back, in the session and in GlobalData.
		// changePassword compares against the GlobalData copy next time.
		mSession.setUserPass(pass);
		globalData.setPass(pass);
		closePassLayout();
		alert(getString(R.string.config_changePassSuccess));
	}

	@Override
	public void onModPassFailure(String msg) {
		alert(msg);
	}

	@Override
	public void onModPhoneComplete() {
		globalData.setPhone(mPhoneNumber);
		mSession.setPhone(mPhoneNumber);
		showPhone(mPhoneNumber);
		Toast.makeText(mContext, R.string.config_change_phone_success, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onModPhoneFailure(String msg) {
		// A null message falls back to the generic failure text.
		alert(msg != null ? msg : getString(R.string.config_change_phone_fail));
	}

	@Override
	public void onModPointComplete() {
		alert(getString(R.string.recommend_exchange_ticket_success));
		// Fetches the points and count again so the display shows the balance after the exchange.
		new EventAsync(mContext, this, this).getPoint(globalData.getUserNo(), globalData.getUserKey(), globalData.getAk());
	}

	@Override
	public void onModPointFailure(String msg) {
		alert(msg);
	}

	/**
	 * Keeps the fresh count and points in the session and GlobalData, and exchangePoint reads the
	 * GlobalData copy for its minimum check.
	 */
	@Override
	public void onGetPointComplete(int recount, int point) {
		mSession.setRecommendCount(recount);
		mSession.setRecommendPoint(point);
		globalData.setRecommendCount(recount);
		globalData.setRecommendPoint(point);
		showPoint();
	}

	/**
	 * Left empty on purpose, so the points already on screen stay.
	 */
	@Override
	public void onGetPointFailure(String msg) {}

	@Override
	public void onSendProfileImageComplete(String pic, String picS) {
		// The uploaded names are kept so onSaveImageNameComplete can fall back to them when the
		// name-save reply lacks them.
		mPic = pic;
		mPicS = picS;
		mProfileImageAsync.SaveFileName(globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(), pic, picS);
	}

	@Override
	public void onSendProfileImageFailure(String msg) {
		alert(msg);
	}

	@Override
	public void onSendProfileImageFailure() {
		alert(getString(R.string.config_save_failure));
	}

	@Override
	public void onSaveImageNameComplete(String pic, String picS) {
		// addpic.php may leave out the names; the uploaded ones stand then
		pic = pic != null ? pic : mPic;
		picS = picS != null ? picS : mPicS;
		globalData.setPic1(pic);
		globalData.setThumbPic1(picS);
		mSession.setPic(pic);
		mSession.setPic_s(picS);
		imageLoader.displayImage(pic, mProfileImage);
	}

	@Override
	public void onSaveImageNameFailure(String msg) {
		alert(msg);
	}

	@Override
	public void onSaveImageNameFailure() {
		alert(getString(R.string.config_save_failure));
	}

	/**
	 * This callback and the empty ones below belong to the listener interfaces. This screen never
	 * sends the requests that would trigger them.
	 */
	@Override
	public void onModRecommendComplete() {}

	@Override
	public void onModRecommendFailure(String msg) {}

	@Override
	public void onGetConfigComplete(String push, String auto, String delyn) {}

	@Override
	public void onGetConfigFailure() {}

	@Override
	public void onGetEventComplete(String title, String link, String create) {}

	@Override
	public void onGetKakaoMsgComplete(ArrayList<String> kakao) {}

	@Override
	public void onGetKakaoMsgFailure(String msg) {}

	@Override
	public void onFileDownloadComplete() {}

	@Override
	public void onOpenEventPage() {}
}
