package com.priravan.pictalk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.priravan.pictalk.GCMReceiver;
import com.priravan.pictalk.R;
import com.priravan.pictalk.async.ConfigAsync;
import com.priravan.pictalk.async.LogAsync;
import com.priravan.pictalk.async.LoginAsync;
import com.priravan.pictalk.common.PhoneInformation;
import com.priravan.pictalk.data.FriendsListData;
import com.priravan.pictalk.data.FriendsPendListData;
import com.priravan.pictalk.data.GlobalData;
import com.priravan.pictalk.data.LogData;
import com.priravan.pictalk.data.StoryData;
import com.priravan.pictalk.data.StoryRead;
import com.priravan.pictalk.listener.ConfigListener;
import com.priravan.pictalk.listener.LogDataListener;
import com.priravan.pictalk.listener.LoginListener;

import java.util.ArrayList;

/**
 * 사용자 로그인  Activity
 *
 */
public class LoginActivity extends Activity implements LoginListener,LogDataListener, ConfigListener{
	protected static final String LOG_TAG = "LoginActivity";
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private Button btnBack;
	private Button btnLostPass;
	private Button btnStart;
	private Context mContext;

	private EditText email;
	private EditText password;
	private GlobalData globalData;
	private Drawable tmpBack ;
	private GCMReceiver gcmReceiver;
	
	/**
	 * Activity 생성시 처리되는 함수
	 */
	@SuppressLint("UseSparseArrays")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws once the content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_login);
		mContext = this;

		
		PhoneInformation.getGCMRegId(mContext, this);
		
		// 터치 이벤트 처리
		View.OnTouchListener touch = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The cast assumes a Button, and this listener is only attached to btnStart.
				Button view = (Button) v;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Saves the current background so ACTION_UP can restore it after the pressed
					// image. Only DOWN and UP are handled.
					tmpBack = view.getBackground();
					view.setBackgroundResource(R.drawable.push_button_on);
					break;
				case MotionEvent.ACTION_UP:
					view.setBackgroundDrawable(tmpBack);
					break;
				}
				// Returning false lets the event go on, so the click listener below still fires.
				// Returning true would swallow the click.
				return false;
			}
		};
		// The receiver is created once here. It is registered in onResume and unregistered in
		// onPause, so those two calls must stay paired.
		gcmReceiver = new GCMReceiver(onGCMEvent);
		btnBack = (Button)findViewById(R.id.btn_back);
		btnLostPass = (Button)findViewById(R.id.btn_lostpass);
		btnStart = (Button)findViewById(R.id.btn_start);

		email = (EditText)findViewById(R.id.email_edit);
		password = (EditText)findViewById(R.id.pass_edit);

		btnStart.setOnTouchListener(touch);
		btnStart.setTextColor(Color.WHITE);

		btnStart.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// Login starts only when both fields are non-empty. Otherwise the tap does nothing
				// and shows no message.
				if(!email.getText().toString().equals("") && !password.getText().toString().equals("")){
					loginProcess();
		    	}
			}
		});
		
		//이전 화면으로
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, SplashActivity.class);
				startActivity(intent);
				finish();
			}
		});

		// 글로벌 데이터 처리 습득 관련. 
		globalData = (GlobalData)this.getApplication();
		// Missing global lists are replaced with empty ones, so later screens get an empty list
		// instead of null.
		if (globalData != null){
			if(globalData.getgFriendData() == null){
				ArrayList<FriendsListData> lists = new ArrayList<FriendsListData>();
				globalData.setgFriendData(lists);
			}

			if(globalData.getgFriendPendData() == null) {
				ArrayList<FriendsPendListData> lists2 = new ArrayList<FriendsPendListData>();
				globalData.setgFriendPendData(lists2);
			}
			
			if(globalData.getgLogsData() == null) {
				ArrayList<LogData> logList = new ArrayList<LogData>();
				globalData.setgLogsData(logList);
			}
		}

	}
	
	public void closeDialog(ProgressDialog progressDialog) {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}
	
	/**
	 * 접속 시도
	 */
	public void loginProcess(){

		if(globalData != null ){	// 글로벌데이터값 셋팅 (로그인 이메일 , 패스워드)
			// The email field's text is stored as the nick and sent as the login name.
			globalData.setNick(email.getText().toString());
			globalData.setPass(password.getText().toString());
			LoginAsync la = new LoginAsync(mContext , this, this);
			la.Login(globalData.getNick(), globalData.getPass());		//로그인 시도.
		}
	}

	/**
	 * 접속시도가 성공했을경우
	 */
	@Override
	public void onLoginComplete() {
		// Start of the chain login → logs → config → PaintActivity. Each step is started by the
		// previous step's callback.
		if(globalData != null ){
			globalData.setmLogin(true);
		}
		
		LogAsync la = new LogAsync(this,mContext, this);
		la.getJustLogs(globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(), globalData.getMAX_LOG_NUM(), "0");

	}

	/**
	 * 접속시도가 실패했을경우
	 */
	@Override
	public void onLoginFailure() {

		Toast.makeText(this, getString(R.string.error_FailedLogin),Toast.LENGTH_LONG).show();

	}

		
	/**
	 * 이 Activity 가 RESUME 되는 경우 호출됨. GCM 수신기 등록
	 */
	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(gcmReceiver, new GCMReceiver.GCMFilter());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(gcmReceiver);
	}
	
	/**
	 * 이 클래스에서 키를 누를 경우의 처리 함수
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) { 
		switch(keyCode) {
		// 본 Activity 화면에서 BACK 키를 누를 경우.  SplashActivity 화면으로 이동
		case KeyEvent.KEYCODE_BACK: {
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		}
		// Only BACK is consumed; other keys, such as volume, get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, msg); 
	}
	
	@Override
	public void onPushRefresh() {
		
	}
	@Override
	public void onLogDataGetComplete() {
				
		ConfigAsync ca = new ConfigAsync(mContext, this, this);
		ca.getConfig(globalData.getUserNo(), globalData.getUserKey(), globalData.getAk());	
	}

	@Override
	public void onLogDataGetFailure(String result) {
		Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
		// A log fetch failure shows the message but still goes on to the config fetch, so login is
		// not blocked.
		ConfigAsync ca = new ConfigAsync(mContext, this, this);
		ca.getConfig(globalData.getUserNo(), globalData.getUserKey(), globalData.getAk());
	}
	
	@Override
	public void onLogDataGetComplete(ArrayList<StoryData> storyList) {
		
	}
	
	@Override
	public void onLogDelDataComplete() {
		
	}




	@Override
	public void onLogDelDataFailure(String msg) {
		
	}



	@Override
	public void onGetConfigComplete(String push, String auto, String lastdel) {
			Intent intent = new Intent(LoginActivity.this, PaintActivity.class);
			// If PaintActivity is already in the task, CLEAR_TOP drops the activities above it.
			// SINGLE_TOP then reuses that instance instead of creating a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
			startActivity(intent);
			finish();
	}

	@Override
	public void onGetConfigFailure() {
			// A config failure still enters PaintActivity, so a successful login never depends on
			// the config result.
			Intent intent = new Intent(LoginActivity.this, PaintActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
			startActivity(intent);
			finish();
		
	}

	@Override
	public void onModConfigComplete() {
		
	}

	@Override
	public void onModConfigFailure() {
		
	}
	
	private GCMReceiver.IGCMListener onGCMEvent=new GCMReceiver.IGCMListener(){
		@Override
		public void onGCMUnregister(String regid) {
			Log.d(LOG_TAG, "onGCMUnregister : " + regid);
		}
		@Override
		public void onGCMRegistrationId(String regid) {
			Log.d(LOG_TAG, "onGCMRegistrationId : " + regid);
		}
		@Override
		public void onGCMMessage(Bundle data) {
			// Missing extras come back as null and show up as the text "null" in the log and
			// toast.
			Log.d(LOG_TAG, "onGCMMessage : " + data.getString("title") + data.getString("value"));
			Toast.makeText(LoginActivity.this, "onGCMMessage : " + data.getString("title") + data.getString("value"),Toast.LENGTH_LONG).show();
		}
		@Override
		public void onGCMError(String errorid) {
			Log.d(LOG_TAG, "onGCMError : " + errorid);
		}
	};

	@Override
	public void onStoryReadComplete(ArrayList<StoryRead> storyReadList) {
		
	}

	@Override
	public void onStoryReadFailure(String msg) {
		
	}

	@Override
	public void onStoryReadComplete() {
		
	}

	@Override
	public void onModNickComplete() {
		
	}

	@Override
	public void onModNickFailure(String msg) {
		
	}

	@Override
	public void onModPassComplete(String userKey) {
		
	}

	@Override
	public void onModPassFailure(String msg) {
		
	}

	@Override
	public void onModRecommendComplete() {
		
	}

	@Override
	public void onModRecommendFailure(String msg) {
		
	}

	@Override
	public void onModPhoneComplete() {
		
	}

	@Override
	public void onModPhoneFailure(String msg) {
		
	}

	@Override
	public void onLogCancelComplete() {
		
	}

	@Override
	public void onLogCancelFailure(String msg) {
		
	}

	@Override
	public void onLogCancel() {
		
	}

	@Override
	public void onModPointComplete() {
		
	}

	@Override
	public void onModPointFailure(String msg) {
		
	}

	@Override
	public void onLogDataGetComplete(ArrayList<StoryData> storyList, boolean bFlag) {
		
	}

}
