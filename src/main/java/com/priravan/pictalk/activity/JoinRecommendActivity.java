package com.priravan.pictalk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.priravan.pictalk.R;
import com.priravan.pictalk.async.ConfigAsync;
import com.priravan.pictalk.common.CustomDialogOrange;
import com.priravan.pictalk.data.GlobalData;
import com.priravan.pictalk.listener.ConfigListener;

/**
 * Optional step to enter a recommender's nick. Skip and success both open PaintActivity with
 * CLEAR_TOP. Back returns to SplashActivity instead.
 */
@SuppressLint("UseSparseArrays")
public class JoinRecommendActivity extends Activity implements ConfigListener {

	private static final String LOG_TAG = JoinRecommendActivity.class.getSimpleName();
	private Context mContext;
	private Button mBtnSkip;
	private Button mBtnOk;
	private Drawable tmpBack;
	private EditText mEditRecommendNick;

	private GlobalData globalData;
	private CustomDialogOrange mCustomDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_recommend);
		mContext = this;

		globalData = (GlobalData)getApplication();

		// Restores the saved background only on ACTION_UP. A cancelled or dragged-off press keeps
		// the pressed look. Returning false lets clicks through.
		View.OnTouchListener touch = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Button view = (Button) v;
				int action = event.getAction();
				switch (action) {

				case MotionEvent.ACTION_DOWN:
					tmpBack = view.getBackground();
					view.setBackgroundResource(R.drawable.shot_btn_login_click);
					break;

				case MotionEvent.ACTION_UP:
					view.setBackgroundDrawable(tmpBack);
					break;
				}
				return false;
			}
		};

		mBtnSkip = (Button) findViewById(R.id.btnSkip);
		mBtnSkip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(JoinRecommendActivity.this, PaintActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

		mBtnOk = (Button) findViewById(R.id.btnOk);
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The input must be non-empty and not whitespace only. The untrimmed text is what
				// gets sent.
				if(mEditRecommendNick.getText().toString().length() > 0 && !mEditRecommendNick.getText().toString().trim().equals("") ){
					ConfigAsync ca = new ConfigAsync(mContext, JoinRecommendActivity.this, JoinRecommendActivity.this);
					// mEditRecommendNick is assigned later in onCreate. It is read only when the
					// button is clicked, which happens after onCreate returns.
					ca.modRecommendNick(globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(), mEditRecommendNick.getText().toString(), globalData.getAndroidId(), globalData.getDeviceId_2(), globalData.getAccount());
				}else{
					alert(getString(R.string.recommend_error_message));
				}
			}
		});

		mEditRecommendNick = (EditText) findViewById(R.id.edRecommendNick);
		mEditRecommendNick.requestFocus();
		mEditRecommendNick.setSelection(0);
		mEditRecommendNick.setHint(R.string.config_recommend_button_input);
	}

	private void alert(String message) { 
	
			// Each call builds a new dialog and replaces the reference to the previous one.
			mCustomDialog = new CustomDialogOrange(mContext, 1);
			mCustomDialog.getTextTitle().setText(R.string.app_name);
			mCustomDialog.getTextContent().setText(message);
			mCustomDialog.getTextContent().setTextSize(16);
			mCustomDialog.show();

	}

	/**
	 * Only Back is consumed here; other keys, such as volume, get the default handling.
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
	}




	@Override
	public void onModRecommendComplete() {
		// the settings screen shows the recommender the server now holds
		new ConfigAsync(mContext, this).getRecommend(globalData.getUserNo(), globalData.getUserKey(), globalData.getAk());
		// 그림판으로 이동 한다.
		Intent intent = new Intent(this, PaintActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onModRecommendFailure(String result) {
		// The error dialog appears only for a non-null result. The input is cleared either way.
		if(result != null){
			alert(getString(R.string.recommend_error_message));
		}
		mEditRecommendNick.setText("");
	}

	@Override
	public void onGetConfigComplete(String push, String auto, String delyn) {}

	@Override
	public void onGetConfigFailure() {}

	@Override
	public void onModConfigComplete() {}

	@Override
	public void onModConfigFailure() {}

	@Override
	public void onModNickComplete() {}

	@Override
	public void onModNickFailure(String result) {}

	@Override
	public void onModPassComplete(String result) {}

	@Override
	public void onModPassFailure(String result) {}

	@Override
	public void onModPhoneComplete() {}

	@Override
	public void onModPhoneFailure(String result) {}

	@Override
	public void onModPointComplete() {}

	@Override
	public void onModPointFailure(String result) {}
}
