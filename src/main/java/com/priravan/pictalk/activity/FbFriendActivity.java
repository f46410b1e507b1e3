package com.priravan.pictalk.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.priravan.pictalk.R;
import com.priravan.pictalk.adapter.FbFriendListViewAdapter;
import com.priravan.pictalk.async.FriendsAsync;
import com.priravan.pictalk.common.CustomDialogOrange;
import com.priravan.pictalk.common.FacebookChat;
import com.priravan.pictalk.common.FacebookUserInfo;
import com.priravan.pictalk.common.SnsUtil;
import com.priravan.pictalk.data.ContactData;
import com.priravan.pictalk.data.FbFriendListData;
import com.priravan.pictalk.data.GlobalData;
import com.priravan.pictalk.listener.ContactListener;
import com.priravan.pictalk.listener.FriendsListener;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists Facebook friends held in the shared friend list in GlobalData. If a Facebook session
 * exists, the fetch starts at once; otherwise authorization runs first and starts the fetch when
 * it succeeds.
 */
public class FbFriendActivity extends AbsNonRefreshListViewBaseActivity implements
		ContactListener, FriendsListener{
	private static final String LOG_TAG = null;

	private Button mBtnDelFriends;

	private Context mContext;

	private CustomDialogOrange mCustomDialog;
	/**
	 * Passed to setResult when Back is pressed. It stays 0 (RESULT_CANCELED) until a list refresh
	 * or a friend add succeeds, then becomes RESULT_OK.
	 */
	private int resultValue;
	
	private ContactListener mContactListener;

	private FbFriendListViewAdapter fbFriendListViewAdapter;
	
	public GlobalData globalData;
	
	/** The friends the last fetch read, set on the worker thread; onPostExecute makes them the shared list. */
	public ArrayList<FbFriendListData> mFbFriendListData;

	private ListView mFbFriendListView;
	private ArrayList<ContactData> mContactDataList;
	
	
	private Facebook mFacebook;
	private String mAddedUserEmail;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fbfriendlist);
		
		mContext = this;

		resultValue = RESULT_CANCELED;
		listView = (ListView) findViewById(R.id.fbfriend_listView);

		listView.setCacheColorHint(0);
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setSelector(R.drawable.empty_selector);
		
		mFbFriendListView = listView; 
		mContactListener = this;
		
		globalData = (GlobalData) getApplication();
		// initFbFriendList only builds the adapter when the shared list exists, so an empty list
		// is installed first.
		if (globalData.getgFbFriendList() == null) {
			ArrayList<FbFriendListData> fbFriendListData = new ArrayList<FbFriendListData>();
			if (fbFriendListData != null) {
				globalData.setgFbFriendList(fbFriendListData);
			}
		}

		// The adapter is bound before any fetch. onPostExecute puts a fetched list in GlobalData
		// and binds a new adapter to it.
		initFbFriendList();	
		
		try {
			// With no session yet, the fetch is started by AuthorizationListener.onComplete after
			// login instead of here.
			if (FacebookUserInfo.FacebookInstance != null && FacebookUserInfo.Login) {
				
				FbFriendListAsync rla = new FbFriendListAsync(); 
				rla.execute();
 			}else{
 				loginFacebook();
 			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on the worker thread of FbFriendListAsync. It reuses the chat stored in GlobalData,
	 * reconnecting it if needed, and logs in again in both branches. Failures are only printed,
	 * and the return value is the connection state afterwards.
	 */
	public boolean FbLogin() {
		try {
			if (globalData != null) {
				if (globalData.getFbChat() == null) {
					FacebookChat fbChat = new FacebookChat();
					fbChat.connect();
					fbChat.login(FacebookUserInfo.FACEBOOK_APP_ID,FacebookUserInfo.FACEBOOK_ACCESS_TOKEN);
					globalData.setFbChat(fbChat);
				} else {
					if (!globalData.getFbChat().isConnected()) {
						globalData.getFbChat().connect();
					}
					globalData.getFbChat().login(FacebookUserInfo.FACEBOOK_APP_ID,FacebookUserInfo.FACEBOOK_ACCESS_TOKEN);
				}
			}
		} catch (XMPPException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return globalData.getFbChat() != null && globalData.getFbChat().isConnected();
	}

	/**
	 * Does nothing until FbLogin has stored a chat in GlobalData.
	 */
	public void getFacebookFriends() {
		if (globalData.getFbChat() != null) {
			globalData.getFbChat().getFriends(Presence.Type.available);
		}
	}
	
	/**
	 * Requests me/friends with name and picture and keeps one entry per friend in
	 * mFbFriendListData. Entries are added only while the friend data in GlobalData is non-null,
	 * but the friend count is set to the full response length either way.
	 */
	public void getFacebookFriendsList() {
		if (FacebookUserInfo.FacebookInstance != null) {
			  Facebook fb = FacebookUserInfo.FacebookInstance;
			  String friendsList = null;
			  Bundle params = new Bundle();
			  params.putString("fields", "name, picture");
			  try {
			      friendsList = fb.request("me/friends",params);
			  } catch (MalformedURLException e1) {
			      e1.printStackTrace();
			  } catch (IOException e1) {
			      e1.printStackTrace();
			  } catch (Exception e) {
				  e.printStackTrace();
		      }
			  
			  if(friendsList!=null){
			       JSONArray arrJson = null;
			       try {
			             // The response is an object whose "data" array holds one object per
			             // friend.
			             arrJson = (JSONArray) new JSONObject(friendsList).get("data");
			             int length = arrJson.length();
			             ArrayList<FbFriendListData> fetched = new ArrayList<FbFriendListData>();
			             for(int i=0;i<length;i++){
			            	 JSONObject fbObj = arrJson.getJSONObject(i);
			            	 if (globalData.getgFriendData() != null) {
			            		 FbFriendListData data = new FbFriendListData(fbObj, true);
			            		 fetched.add(data); 
			            	 }
			             }
			             mFbFriendListData = fetched;
			             globalData.setFacebookFriendCount(length);
			       } 
			       catch (Exception e) {
			               e.printStackTrace();
			       }
			  }
		}
	}

	/**
	 * The order in doInBackground is chat login, then the chat friend request, then the Graph
	 * friend list. The result is always null, because the list reaches the screen through
	 * GlobalData.
	 */
	private class FbFriendListAsync extends AsyncTask<String, Void, JSONObject> {

		public ProgressDialog fbDialog;

		@Override
		protected void onPreExecute() {
			fbDialog = ProgressDialog.show(mContext, "",
					mContext.getString(R.string.progress_getRecommendPhonenumber));
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			try {
				FbLogin();
				getFacebookFriends();
				getFacebookFriendsList();
			} catch (Exception e) {
				closeDialog(fbDialog);
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);
			try {
				closeDialog(fbDialog);
				// RESULT_OK is reported only when an adapter exists to show the refreshed list. A
				// fetched list replaces the shared one here, on the UI thread, with a new adapter,
				// so no list already bound to a ListView changes.
				if (fbFriendListViewAdapter	!= null) {
					if (mFbFriendListData != null) {
						globalData.setgFbFriendList(mFbFriendListData);
						initFbFriendList();
					}
					fbFriendListViewAdapter.notifyDataSetChanged();
					resultValue = RESULT_OK;
					
				}
			} catch (Exception e) {
				closeDialog(fbDialog);
				e.printStackTrace();
			}
		}
	}

	public void closeDialog(ProgressDialog fbDialog) {
		if (fbDialog != null) {
			if (fbDialog.isShowing() == true) {
				fbDialog.dismiss();
			}
		}
	}
	
	public boolean checkFacebookLogin() {
		return FacebookUserInfo.Login;
	}

	/**
	 * Loads the stored token first. The new Facebook instance and runner are published through
	 * FacebookUserInfo before authorize, because onComplete reads the token from
	 * FacebookUserInfo.FacebookInstance.
	 */
	private void loginFacebook() {
		try{
			FacebookUserInfo.FACEBOOK_ACCESS_TOKEN = new SnsUtil().getAppPreferences(this, "ACCESS_TOKEN");
			Log.d(LOG_TAG, "login : " + FacebookUserInfo.Login);
			Log.d(LOG_TAG, "FACEBOOK_ACCESS_TOKEN : " + (FacebookUserInfo.FACEBOOK_ACCESS_TOKEN != null ? "present" : "null"));		
			
			mFacebook = new Facebook(FacebookUserInfo.FACEBOOK_APP_ID);
			AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(mFacebook);
			FacebookUserInfo.FacebookInstance = mFacebook;
			FacebookUserInfo.AsyncRunner = mAsyncRunner;

            mFacebook.authorize(FbFriendActivity.this, FacebookUserInfo.FACEBOOK_PERMISSIONS, new AuthorizationListener());
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * On success, marks the session as logged in, saves the token under ACCESS_TOKEN and starts
	 * the friend fetch. Errors and cancel only show a toast.
	 */
	public class AuthorizationListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			try {
				FacebookUserInfo.Login = true;
				FacebookUserInfo.FACEBOOK_ACCESS_TOKEN = FacebookUserInfo.FacebookInstance.getAccessToken();
				new SnsUtil().setAppPreferences(FbFriendActivity.this, "ACCESS_TOKEN", FacebookUserInfo.FACEBOOK_ACCESS_TOKEN);
				
				Toast.makeText(getApplicationContext(), "Facebook Login Success", Toast.LENGTH_SHORT).show();
				Log.d("SNS", "onComplete() : " + FacebookUserInfo.NAME );
				
				FbFriendListAsync rla = new FbFriendListAsync();
 				rla.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onFacebookError(FacebookError error) {
            Log.w(LOG_TAG, "Facebook Login error.");
            Toast.makeText(getApplicationContext(), "Facebook Error", Toast.LENGTH_SHORT).show();
		}

		public void onError(DialogError e) {
            Log.w(LOG_TAG, "Facebook Login error");
            Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
		}

		public void onCancel() {
            Toast.makeText(getApplicationContext(), "Canceled", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the login result back to the Facebook object so authorize can finish and call
		// AuthorizationListener.
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}

	/**
	 * Only Back is consumed: it returns resultValue and finishes. Other keys, such as volume, get
	 * the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			setResult(resultValue);
			finish();
			break;
		}
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public void initFbFriendList() {
		if (globalData != null) {
			if (globalData.getgFbFriendList() != null) {
				fbFriendListViewAdapter = new FbFriendListViewAdapter(this, globalData.getgFbFriendList(),mContactListener);
				mFbFriendListView.setItemsCanFocus(false);
				mFbFriendListView.setAdapter(fbFriendListViewAdapter);
			}
		}
	}

	private void alert(String message) {
		mCustomDialog = new CustomDialogOrange(mContext, 1);
		mCustomDialog.getTextTitle().setText(R.string.app_name);
		mCustomDialog.getTextContent().setText(message);
		mCustomDialog.show();
	}

	@Override
	public void onGetFriendsComplete() {
	}

	@Override
	public void onGetFriendsFailure() {

	}

	@Override
	public void onSendContactComplete() {
		if (fbFriendListViewAdapter	!= null) {
			fbFriendListViewAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onSendContactFailure() {
		alert(getString(R.string.contact_sendfail));
	}
	
	@Override
	public void onSendContactFailure(String msg) {
		if (msg != null) {
			alert(msg);
		}
	}
	
	@Override
	public void onAddFriendsListener(String userNo, String userKey, String authKey, String userNick) {
		FriendsAsync fa = new FriendsAsync(mContext, this,this);
		fa.addFriends(null,globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(), userNick);
		// Kept so onAddFriendsComplete can remove the matching entry from the recommend list.
		mAddedUserEmail = userNick;
	}
	
	@Override
	public void onAddFriendsComplete() {
		try {
			// Removes recommend entries whose nick equals the added user. A null or empty nick
			// skips the scan.
			if (globalData != null && globalData.getgRecommendList() != null && mAddedUserEmail != null && !mAddedUserEmail.equals("")) {
				for(int i=0;i<globalData.getgRecommendList().size();i++) {
					if (globalData.getgRecommendList().get(i).getUserNick().equals(mAddedUserEmail)) {
						globalData.getgRecommendList().remove(i--);
					}
				}
			}
			
			// The success alert and RESULT_OK follow only when an adapter exists.
			if (fbFriendListViewAdapter	!= null) {
				fbFriendListViewAdapter.notifyDataSetChanged();
				alert(getString(R.string.frineds_addFriendDone));
				resultValue = RESULT_OK;
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			alert(getString(R.string.error_FailedAddFriend));
		}
	}
	
	
	@Override
	public void onAddFriendsFailure() {
		alert(getString(R.string.error_FailedAddFriend));
	}
	
	@Override
	public void onModFriendsComplete() {
		
	}

	@Override
	public void onModFriendsFailure() {
		
	}

	@Override
	public void onModFriendsListener(String userNo, String userKey,
			String authKey, String friendNo) {
		
	}

	@Override
	public void onDelFriendsComplete(String friendNo) {
		
	}

	@Override
	public void onDelFriendsFailure() {
		
	}

	@Override
	public void onDelPendFriendsComplete() {
	}
	
	@Override
	public void onDelPendFriendsFailure() {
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
