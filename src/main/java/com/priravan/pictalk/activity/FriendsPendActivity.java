package com.priravan.pictalk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.priravan.pictalk.R;
import com.priravan.pictalk.adapter.FriendsPendListViewAdapter;
import com.priravan.pictalk.async.FriendsAsync;
import com.priravan.pictalk.common.CustomDialogOrange;
import com.priravan.pictalk.data.FriendsPendListData;
import com.priravan.pictalk.data.GlobalData;
import com.priravan.pictalk.listener.FriendsListener;

import java.util.ArrayList;

/**
 * Shows pending friend requests from GlobalData. The user can modify a single request through the
 * adapter's listener or delete all pending requests at once.
 */
public class FriendsPendActivity extends Activity implements
		FriendsListener {

	private ListView mFriendsPendListView;
	private Button mBtnBack;
	private Button mBtnDelFriends;
	private TextView topTitleTextView;

	private Context mContext;

	private CustomDialogOrange mCustomDialog;

	private FriendsPendListViewAdapter friendsPendListViewAdapter;

	public GlobalData globalData;
	
	public ArrayList<FriendsPendListData> mFriendsPendList;

	private FriendsListener mFriendsListener;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_pend);
		
		mContext = this;

		topTitleTextView = (TextView) findViewById(R.id.top_title_textview);

		mFriendsPendListView = (ListView) findViewById(R.id.friends_pend_listView);

		mFriendsPendListView.setCacheColorHint(0);
		mFriendsPendListView.setItemsCanFocus(false);
		mFriendsPendListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mFriendsPendListView.setSelector(R.drawable.empty_selector);
		
		mFriendsListener = this;
		
		globalData = (GlobalData) getApplication();
		
		mBtnBack			= (Button)	findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		
		mBtnDelFriends			= (Button)	findViewById(R.id.btnDelFriends);
		mBtnDelFriends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mContext)
				.setTitle(mContext.getString(R.string.friends_delPendFriends))
				.setPositiveButton(mContext.getString(R.string.default_Confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								FriendsAsync fa = new FriendsAsync(mContext, FriendsPendActivity.this, FriendsPendActivity.this);
								fa.delPendFriends(globalData.getUserNo(), globalData.getUserKey(), globalData.getAk());
							}
						})
				.setNegativeButton(mContext.getString(R.string.default_Cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
		});

		// Binds whatever pending list GlobalData already holds, then requests a fresh one from the
		// server. onGetFriendsComplete rebinds the adapter when it arrives.
		initGroupCupFriendsList();
		
		FriendsAsync fa = new FriendsAsync(mContext, this,this);
		fa.getPendFriends(mFriendsPendListView, globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(),"2");
	}

	/**
	 * Only Back is consumed; other keys, such as volume, get the default handling. Back always
	 * reports RESULT_OK, whereas the top back button finishes without setting a result.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Builds a new adapter on each call, so it serves both the first bind and every later fetch.
	 * Nothing is bound while the shared pending list is null.
	 */
	public void initGroupCupFriendsList() {
		if (globalData != null) {
			if (globalData.getgFriendPendData() != null) {
				friendsPendListViewAdapter = new FriendsPendListViewAdapter(this, globalData.getgFriendPendData(),mFriendsListener);
				mFriendsPendListView.setItemsCanFocus(false);
				mFriendsPendListView.setAdapter(friendsPendListViewAdapter);
			}
		}
	}
	@Override
	public void onGetFriendsComplete() {
		initGroupCupFriendsList();
	}
	@Override
	public void onGetFriendsFailure() {
		
	}
	@Override
	public void onAddFriendsComplete() {
		
	}
	@Override
	public void onAddFriendsFailure() {
		
	}
	/**
	 * After a successful modify, the pending list is fetched again so the screen reflects the
	 * change.
	 */
	@Override
	public void onModFriendsComplete() {
		FriendsAsync fa = new FriendsAsync(mContext, this,this);
		fa.getPendFriends(mFriendsPendListView, globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(),"2");
	}
	@Override
	public void onModFriendsFailure() {
		
	}
	public ListView getmFriendsPendListView() {
		return mFriendsPendListView;
	}
	public void setmFriendsPendListView(ListView mFriendsPendListView) {
		this.mFriendsPendListView = mFriendsPendListView;
	}
	/**
	 * Reached through the listener handed to the adapter. The outcome returns through
	 * onModFriendsComplete or onModFriendsFailure.
	 */
	@Override
	public void onModFriendsListener(String userNo, String userKey,
			String authKey, String friendNo) {
		
		FriendsAsync fa = new FriendsAsync(mContext, this,this);
		fa.modFriends(userNo, userKey, authKey, friendNo);
		
	}
	@Override
	public void onDelFriendsComplete(String friendNo) {
		
	}
	@Override
	public void onDelFriendsFailure() {
		
	}
	@Override
	public void onDelPendFriendsComplete() {

		// Clears the shared list in place so the bound adapter shows it empty. The done alert
		// appears even when the list was null.
		if (globalData != null) {
			if (globalData.getgFriendPendData() != null) {
				globalData.getgFriendPendData().clear();
				friendsPendListViewAdapter.notifyDataSetChanged();
			}
		}
		alert(getString(R.string.friends_delPendFriendsDone));
	}
	@Override
	public void onDelPendFriendsFailure() {
		alert(getString(R.string.error_FailedDelPendFriend));
	}
	
	private void alert(String message){
		mCustomDialog = new CustomDialogOrange(mContext, 1);
        mCustomDialog.getTextTitle().setText(R.string.app_name);
        mCustomDialog.getTextContent().setText(message);
        mCustomDialog.show();
	}
	@Override
	public void onGetPhoneFriendsComplete() {
		
	}
	@Override
	public void onGetPhoneFriendsFailure() {
		
	}
	@Override
	public void onGetPhoneFriendsComplete(Integer count) {
		
	}
	@Override
	public void onGetFriendsFailure(String msg) {
		
	}
}
