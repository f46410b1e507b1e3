package com.priravan.pictalk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.priravan.pictalk.R;
import com.priravan.pictalk.async.ConfigAsync;
import com.priravan.pictalk.async.JoinAsync;
import com.priravan.pictalk.async.LoginAsync;
import com.priravan.pictalk.async.SendFileAsync;
import com.priravan.pictalk.common.DataEncryptor;
import com.priravan.pictalk.common.PhoneInformation;
import com.priravan.pictalk.common.SessionManager;
import com.priravan.pictalk.common.UtilImage;
import com.priravan.pictalk.data.FriendsListData;
import com.priravan.pictalk.data.FriendsPendListData;
import com.priravan.pictalk.data.GlobalData;
import com.priravan.pictalk.data.LogData;
import com.priravan.pictalk.data.SendFriendsData;
import com.priravan.pictalk.listener.JoinListener;
import com.priravan.pictalk.listener.LoginListener;
import com.priravan.pictalk.listener.ShotListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Sign-up screen. After a successful join it logs in with the stored credentials, resets the push
 * settings, opens PaintActivity and sends a bundled demo image to the new user's own account.
 */
@SuppressLint("UseSparseArrays")
public class JoinActivity extends Activity implements JoinListener, LoginListener, ShotListener {

	private static final String LOG_TAG = JoinActivity.class.getSimpleName();
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	private Context mContext;
	private Button mBtnBack;
	private Button mBtnJoin;

	private EditText mEditNick;
	private EditText mEditPass1;
	private EditText mEditPass2;

	private Drawable tmpBack;

	private GlobalData globalData;

	private TextView mAgreeService;
	private TextView mAgreePersonal;
	private CheckBox mCheckAgreeService;
	private CheckBox mCheckAgreePersonal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join);
		mContext = this;

		globalData = (GlobalData)getApplication();
		
		// GCM 아이디 받아오기!
		PhoneInformation.getGCMRegId(mContext, this);


		// Empty lists replace null ones so later screens can read the friend, pending and log data
		// without null checks.
		if ( globalData != null ) {

			// 목록이 없으면 빈 목록으로 초기화
			if ( globalData.getgFriendData() == null ) {
				ArrayList<FriendsListData> friendsListData = new ArrayList<FriendsListData>();
				globalData.setgFriendData(friendsListData);
			}

			if ( globalData.getgFriendPendData() == null ) {
				ArrayList<FriendsPendListData> friendsPendListData = new ArrayList<FriendsPendListData>();
				globalData.setgFriendPendData(friendsPendListData);
			}

			if ( globalData.getgLogsData() == null ) {
				ArrayList<LogData> logData = new ArrayList<LogData>();
				globalData.setgLogsData(logData);
			}
		}

		// Shows the pressed background while a finger is down and puts the saved one back on up,
		// move or cancel. Any movement restores it early. Returning false lets the click listeners
		// still fire.
		View.OnTouchListener touch = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Button view = (Button) v;
				int action = event.getAction();
				switch (action) {

				case MotionEvent.ACTION_DOWN:
					tmpBack = view.getBackground();
					view.setBackgroundResource(R.drawable.push_button_on);
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_CANCEL:
					view.setBackgroundDrawable(tmpBack);
					break;
				}
				return false;
			}
		};

		
		mAgreeService = (TextView)findViewById(R.id.txt_agree_service);
		mAgreePersonal = (TextView)findViewById(R.id.txt_agree_personal);
		
		mAgreeService.setText(Html.fromHtml("<a href = \"http://www.service.example/terms.html\"> " + getString(R.string.join_detail_agree)));
		// Without a LinkMovementMethod the anchor text is drawn but taps on it do nothing.
		mAgreeService.setMovementMethod(LinkMovementMethod.getInstance());
		mAgreePersonal.setText(Html.fromHtml("<a href = \"http://www.service.example/privacy.html\"> " + getString(R.string.join_detail_agree)));
		mAgreePersonal.setMovementMethod(LinkMovementMethod.getInstance());

		mCheckAgreeService = (CheckBox)findViewById(R.id.chk_agree_service);
		mCheckAgreePersonal = (CheckBox)findViewById(R.id.chk_agree_personal);
		// Both boxes start checked, so the agreement checks below fail only if the user unchecks
		// one.
		mCheckAgreeService.setChecked(true);
		mCheckAgreePersonal.setChecked(true);
		
		
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnBack.setOnTouchListener(touch);
		mBtnJoin = (Button) findViewById(R.id.btn_join);
		mBtnJoin.setOnTouchListener(touch);


		mEditNick = (EditText) findViewById(R.id.editNick);
		mEditPass1 = (EditText) findViewById(R.id.editPass1);
		mEditPass2 = (EditText) findViewById(R.id.editPass2);

		mBtnJoin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				// Checks run in a fixed order and stop at the first failure: blank nick
				// (whitespace only counts as blank), either password empty, passwords differ,
				// terms unchecked, privacy unchecked. Passwords are compared untrimmed.
				if (mEditNick.getText().toString().equals("") || 
						mEditNick.getText().toString().trim().equals("") ||
						mEditNick.getText().toString().isEmpty() ) {

					JoinFailPopup(getString(R.string.sign_Nick));

				} else if (mEditPass1.getText().toString().equals("")
						|| mEditPass2.getText().toString().equals("")) {

					JoinFailPopup(getString(R.string.sign_HintPass));

				} else {

					if (!mEditPass1.getText().toString()
							.equals(mEditPass2.getText().toString())) {
						// 다이얼로그 비밀번호가 맞지 않습니다.
						JoinFailPopup(getString(R.string.sign_CheckPass));

					} else if(mCheckAgreeService.isChecked() == false){
						// 서비스 이용약관 동의
						JoinFailPopup(getString(R.string.join_agree_service_dont));

					} else if(mCheckAgreePersonal.isChecked() == false){
						// 개인 정보 이용 약관 동의
						JoinFailPopup(getString(R.string.join_agree_personal_dont));

					}else { 

						// The nick is sent as typed, including any surrounding spaces.
						String nick = mEditNick.getText().toString();
						String pass = mEditPass1.getText().toString();

						JoinAsync ja = new JoinAsync(mContext, JoinActivity.this, JoinActivity.this);
						ja.Join(pass, nick, null, true, globalData.getAndroidId(), globalData.getDeviceId_2(), globalData.getAccount());	
					}
				}				
			}
		});

		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(JoinActivity.this, SplashActivity.class);
				startActivity(intent);
				finish();
			}
		});

		mEditNick.requestFocus();
		mEditNick.setSelection(0);
	}

	/**
	 * Only Back is consumed; other keys, such as volume, get the default handling. Back goes to
	 * SplashActivity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 로그인 및 회원가입 페이지로 돌아갑니다.
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
			finish();
			break;
		case KeyEvent.KEYCODE_MENU:
			break;
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mEditNick.requestFocus();
		mEditNick.setSelection(0);
	}

	public void JoinFailPopup(String st) {
		AlertDialog alert = new AlertDialog.Builder(mContext)
		.setTitle(st)
		.setNeutralButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				}).show();

		// The blur flag is applied after show(), to the dialog's existing window.
		alert.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
	}

	@Override
	public void onJoinComplete() {
		if ( globalData != null ) {

			// Login uses the nick, password and reg id held in globalData, not the text fields on
			// this screen.
			LoginAsync la = new LoginAsync(mContext, this, this);
			la.Login(globalData.getNick(), globalData.getPass(), globalData.getRegId());
		}

	}
	
	@Override
	public void onJoinFailure() {}
	
	@Override
	public void onLoginComplete() {
		// The stored session and globalData get the same defaults: push on, auto-accept on,
		// picture deletion off.
		SessionManager sm = new SessionManager(mContext);
		sm.setPushStatus(true);
		sm.setAutoAccept(true);
		sm.setPicDel(false); //다녀간 친구 이미지 삭제 안함

		if ( globalData != null ) {
			globalData.setmBoolPush(true);
			globalData.setmBoolAuto(true);
			globalData.setmBoolDelPic(false);
		}

		// 로그인 시 푸시 및 자동 수신 설정 값 초기화
		ConfigAsync ca = new ConfigAsync(mContext, this, null);
		ca.modConfig(globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(), "0", "1", "1");

		Intent intent = new Intent(this, PaintActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// finish() only schedules teardown, so sendImage still runs afterwards on this instance.
		finish();
		
		sendImage();
	}
	
	private void sendImage() {
		try {
			String friendNo = globalData.getUserNo();
			String friendNick = globalData.getNick();


			// The only recipient is the user's own number and nick.
			if ( friendNo != null && friendNick != null ) {
				String[] friendsIds = new String[1];
				String[] nickNames = new String[1];

				SendFriendsData sendFriendsData = new SendFriendsData();
				sendFriendsData.setbToast(false);


				// onLoginComplete has just set this flag to false, so on this path the value is
				// "0".
				if (globalData.ismBoolDelPic() == true) {
					sendFriendsData.setPicDel("1");
				} else {
					sendFriendsData.setPicDel("0");
				}

				if ( globalData.getUserNo() != null ) { sendFriendsData.setUserNo(globalData.getUserNo());}
				if ( globalData.getAk() != null ) { sendFriendsData.setAk(globalData.getAk());}
				if ( globalData.getUserKey() != null ) { sendFriendsData.setUserKey(globalData.getUserKey());}
				if ( globalData.getNick() != null ) { sendFriendsData.setUserNick(globalData.getNick());}

				friendsIds[0] = friendNo;
				nickNames[0] = friendNick;

				sendFriendsData.setFriendsId(friendsIds);
				sendFriendsData.setFriendsNick(nickNames);

				Calendar now = Calendar.getInstance();

				String nowDate = now.getTime().toString();
				DataEncryptor dataEncryptor = new DataEncryptor();

				// 전송 로그를 저장하기 위해 미리 키를 만드는 작업... 
				String keys = "";

				if ( globalData.getNick() != null) {
					keys = keys + globalData.getNick();
				} else {
					keys = keys + "NoNick_";
				}

				// The key is nick, user number and the current date text joined by "_". For nick
				// "amy" and number "42" it is "amy_42_" followed by the date. The key is hashed
				// into the shot code.
				keys = keys + "_" + globalData.getUserNo() + "_" + nowDate;;

				String ggkey = dataEncryptor.encrypt(keys, "sha-1");
				sendFriendsData.setShotCode(ggkey);

				AssetManager am = getResources().getAssets();
				try {

					InputStream is = am.open("images/demo_image.jpg");
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();

					String cachePath = UtilImage.getShotCachePath(mContext);
					// The file name is the current time in milliseconds, for example
					// <cache>/123456.jpg, so two sends in the same millisecond would share a path.
					String filePath = cachePath + String.format("/%d.jpg", System.currentTimeMillis());
					File file = new File(filePath);
					FileOutputStream fos = new FileOutputStream(file);
					if (fos != null) {
						// JPEG quality 75 of 100.
						try {
							bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
						} finally {
							fos.close();
						}
						if(filePath != null){ sendFriendsData.setFilePath(filePath); }
					}

				} catch (Exception e) {							
					// If reading the asset or writing the file fails, no file path is set and the
					// send below still goes ahead.
					e.printStackTrace();
				}

				// 전송
				sendFriendsData.setFileType("0");
				sendFriendsData.setSecond("10");

				Long created = System.currentTimeMillis();
				sendFriendsData.setCreated(created.toString());

				SendFileAsync sf = new SendFileAsync(this, mContext, this, sendFriendsData);
				sf.SendFileData();
			}

		} catch (Exception e) {
			// Any failure here is only printed. The user is not told.
			e.printStackTrace();
		}
	}
	

	@Override
	public void onLoginFailure() {}

	@Override
	public void onShotFailure() {}

	@Override
	public void onShotFailure(String result) {}

	@Override
	public void onShotComplete() {}

}
