package com.priravan.pictalk.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.priravan.pictalk.R;
import com.priravan.pictalk.common.CellphoneNumberUtility;
import com.priravan.pictalk.common.CustomDialogOrange;
import com.priravan.pictalk.common.DataConverter;
import com.priravan.pictalk.data.ContactData;
import com.priravan.pictalk.data.FriendsListData;
import com.priravan.pictalk.data.FriendsPendListData;
import com.priravan.pictalk.data.GlobalData;
import com.priravan.pictalk.data.ServerData;
import com.priravan.pictalk.listener.FriendsListener;

import java.util.ArrayList;
import java.util.Comparator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Issues friend-related server requests and local contact imports, each on a fresh AsyncTask, and
 * reports results to an optional FriendsListener. The request fields such as mUserNo and
 * mFriendsListView are shared per instance, so a later call overwrites values a still-running task
 * will read.
 */
public class FriendsAsync {
	private final static String LOG_TAG = "FriendsAsync";

	private String mFriendNo;
	private Context mContext = null;
	private FriendsListener mFriendsListener;
	private Activity mActivity;
	private ListView mFriendsListView;
	private CustomDialogOrange mCustomDialog;
	private Integer mPhoneCount = 0;
	private GlobalData globalData;
	private String mCreated;
	private String mUserNick;
	private String mPend;
	private String mUserNo;
	private String mUserKey;
	private String mAuthKey;
	
	public FriendsAsync(Context context, Activity activity) {
		mContext = context;
		mActivity = activity;
		// The activity's Application must be a GlobalData, or this cast throws ClassCastException.
		globalData = (GlobalData)mActivity.getApplication();
	}
	
	public FriendsAsync(Context context, Activity activity, FriendsListener friendsListener) {
		// The only constructor that sets a listener. With the other one, every callback below is
		// skipped.
		mFriendsListener = friendsListener;
		mContext = context;
		mActivity = activity;
		globalData = (GlobalData)mActivity.getApplication();
	}
	
	public void getFriends(ListView friendsList, String userNo, String userKey, String authKey, String pend) {
		mFriendsListView = friendsList;
		mUserNo = userNo;
		mUserKey = userKey;
		mAuthKey = authKey;
		mPend = pend;
		
		GetFriendsDBAsync gfda = new GetFriendsDBAsync();
		// Parameter order must match the params[] indices read in doInBackground.
		gfda.execute(userNo, userKey, authKey, pend);
	}
	
	public void getPendFriendsCheck(String userNo, String userKey, String authKey, String pend) {
		// Clears any list view stored by an earlier call, so later tasks on this instance skip
		// notifyDataSetChanged.
		mFriendsListView = null;
		mUserNo = userNo;
		mUserKey = userKey;
		mAuthKey = authKey;
		mPend = pend;
		
		GetFriendsPendAsync gfda = new GetFriendsPendAsync();
		gfda.execute(userNo, userKey, authKey, pend);
	}
	
	public void getPendFriends(ListView friendsList, String userNo, String userKey, String authKey, String pend) {
		mFriendsListView = friendsList;
		mUserNo = userNo;
		mUserKey = userKey;
		mAuthKey = authKey;
		mPend = pend;
		
		GetFriendsPendAsync gfda = new GetFriendsPendAsync();
		gfda.execute(userNo, userKey, authKey, pend);
	}
	
	public void addPhoneAddress() {
		AddPhoneAddressToDBAsync adas = new AddPhoneAddressToDBAsync();
		adas.execute();
	}
	
	public void getPhoneAddress() {
		GetPhoneAddressAsync gpaa = new GetPhoneAddressAsync();
		gpaa.execute();
	}
	
	private ArrayList<FriendsListData> phoneToFriends() {
		ArrayList<FriendsListData> flData = new ArrayList<FriendsListData>();
		
		/**
		 * read the contact data from the phone
		 * Context instance is required to getting address data from phone 
		 */ 
		ArrayList<ContactData> ctData = CellphoneNumberUtility.getContactData(mContext);
		
		/**
		 * if contact data from phone is not null,
		 * create a json object to keep up a constant convention and append array data to new json object per loop
		 */
		if ( ctData != null )
		{
			// mPhoneCount is assigned only here. It stays 0 until a contact read has returned a
			// non-null list, and both phone tasks report it as is.
			mPhoneCount = ctData.size();
			
			for (int i=0; i<ctData.size(); i++)
			{
				try {
					JSONObject jo = new JSONObject();
					
					jo.put("id", ctData.get(i).getId());
					jo.put("usernick", ctData.get(i).getUserName());
					jo.put("phone", ctData.get(i).getPhoneNumber());
					
					/**
					 * if json object is created, create data object
					 */
					FriendsListData fd = new FriendsListData(jo);
					fd.setPhoneAddress(true);
					
					/**
					 * append a data to array
					 */
					flData.add(fd);
				}
				catch ( Exception e )
				{
					e.printStackTrace();
					// One contact that fails to convert discards every entry built so far, and the
					// method returns null.
					return null;
				}
			}
		}
		
		// An empty contact list is returned as null, never as an empty list. Callers must check
		// for null.
		if ( flData.size() == 0 )
			flData = null;
		
		return flData;
	}
	
	public void addFriends(ListView friendsList, String userNo, String userKey, String authKey, String fname) {
		mFriendsListView = friendsList;
		mUserNo = userNo;
		mUserKey = userKey;
		mAuthKey = authKey;
		
		// Creation time in milliseconds since the epoch, sent as a decimal string, for example
		// 1234567890123.
		Long created = System.currentTimeMillis();
		mCreated = created.toString();
		
		if ( globalData != null )
			mUserNick = globalData.getNick();
		else
			mUserNick = "";
		
		AddFriendsAsync afa = new AddFriendsAsync();
		afa.execute(userNo, userKey, authKey, fname, created.toString(), mUserNick);
	}
	
	public void modFriends(String userNo, String userKey, String authKey, String friendNo) {
		Long created = System.currentTimeMillis();
		mCreated = created.toString();
	
		ModFriendsAsync mfa = new ModFriendsAsync();
		mfa.execute(userNo, userKey, authKey, friendNo, created.toString());
	}
	
	public void modFriends(ListView friendsList, String userNo, String userKey, String authKey, String friendNo) {
		mFriendsListView = friendsList;
		
		Long created = System.currentTimeMillis();
		mCreated = created.toString();
	
		ModFriendsAsync mfa = new ModFriendsAsync();
		mfa.execute(userNo, userKey, authKey, friendNo, created.toString());
	}
	
	public void delFriends(String userNo, String userKey, String authKey, String friendNo) {
		mFriendNo = friendNo;
		
		DelFriendsAsync dfa = new DelFriendsAsync();
		dfa.execute(userNo, userKey, authKey, friendNo);
	}
	
	public void delPendFriends(String userNo, String userKey, String authKey) {
		DelPendFriendsAsync dpfa = new DelPendFriendsAsync();
		dpfa.execute(userNo, userKey, authKey);
	}
	
	/**
	 * Case-sensitive String ordering on the nick. A null nick on either side throws
	 * NullPointerException.
	 */
	static class FriendsNameAscCompare implements Comparator<FriendsListData> {
        public int compare(FriendsListData fd0, FriendsListData fd1) {
           return fd0.getUserNick().compareTo(fd1.getUserNick());
        }
     }
	
	static class FriendsNameDescCompare implements Comparator<FriendsListData> {
        public int compare(FriendsListData fd0, FriendsListData fd1) {
           // The descending order swaps the arguments instead of negating the result.
           return fd1.getUserNick().compareTo(fd0.getUserNick());
        }
     }
	
	static class FriendsPendNameAscCompare implements Comparator<FriendsPendListData> {
        public int compare(FriendsPendListData fd0, FriendsPendListData fd1) {
           return fd0.getUserNick().compareTo(fd1.getUserNick());
        }
     }
	
	static class FriendsPendNameDescCompare implements Comparator<FriendsPendListData> {
        public int compare(FriendsPendListData fd0, FriendsPendListData fd1) {
           return fd1.getUserNick().compareTo(fd0.getUserNick());
        }
     }
	
	/**
	 * Safe to call with null or with a dialog that is already dismissed.
	 */
	public void closeDialog( ProgressDialog dialog ) {
		if ( dialog != null && dialog.isShowing() ) dialog.dismiss();
	}
	
	/**
	 * Builds a UTF-8 form POST. Any null argument is left out of the form rather than sent empty.
	 * Any exception returns null instead of propagating.
	 */
	public HttpResponse DelPendFriendsRequest( String userNo, String userKey, String authKey )
	{	
		HttpClient http = ServerData.getNewHttpClient();
		
		// add post value to new array for using UrlEncodedFormEntity<---charset UTF-8 
		String targetURL = ServerData.getDelPendFriendAddr();

		HttpResponse response;
		
		try
		{	
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			if ( userNo != null )
				nameValuePairs.add(new BasicNameValuePair("id", userNo));
			if ( userKey != null )
				nameValuePairs.add(new BasicNameValuePair("userkey", userKey));
			if ( authKey != null )
				nameValuePairs.add(new BasicNameValuePair("ak", authKey));
			
			// set connection and established time
			HttpParams params = http.getParams();
			// 10*1000 ms gives 10 seconds both to connect and to wait for data on the socket.
			HttpConnectionParams.setConnectionTimeout(params, 10*1000);
			HttpConnectionParams.setSoTimeout( params, 10*1000);
			
			// connect to server and send data to server via post method
			HttpPost httpPost = new HttpPost( targetURL );
			UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(nameValuePairs,  HTTP.UTF_8);
			httpPost.setEntity( entityRequest );
			response = http.execute( httpPost );
		}
		catch ( Exception e )
		{
			response = null;
			e.printStackTrace();
		}
    	
		return response;
	}
	
	public HttpResponse DelFriendsRequest( String userNo, String userKey, String authKey, String friendNo )
	{	
		HttpClient http = ServerData.getNewHttpClient();
		
		// add post value to new array for using UrlEncodedFormEntity<---charset UTF-8 
		String targetURL = ServerData.getDelFriendAddr();

		HttpResponse response;
		
		try
		{	
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			if ( userNo != null )
				nameValuePairs.add(new BasicNameValuePair("id", userNo));
			if ( userKey != null )
				nameValuePairs.add(new BasicNameValuePair("userkey", userKey));
			if ( authKey != null )
				nameValuePairs.add(new BasicNameValuePair("ak", authKey));
			if ( friendNo != null )
				nameValuePairs.add(new BasicNameValuePair("fid", friendNo));
			
			// set connection and established time
			HttpParams params = http.getParams();
			HttpConnectionParams.setConnectionTimeout(params, 10*1000);
			HttpConnectionParams.setSoTimeout( params, 10*1000);
			
			// connect to server and send data to server via post method
			HttpPost httpPost = new HttpPost( targetURL );
			UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(nameValuePairs,  HTTP.UTF_8);
			httpPost.setEntity( entityRequest );
			response = http.execute( httpPost );
		}
		catch ( Exception e )
		{
			response = null;
			e.printStackTrace();
		}
    	
		return response;
	}
	
	public HttpResponse ModFriendsRequest( String userNo, String userKey, String authKey, String friendNo, String created )
	{	
		HttpClient http = ServerData.getNewHttpClient();
		
		// add post value to new array for using UrlEncodedFormEntity<---charset UTF-8 
		String targetURL = ServerData.getModFriendAddr();

		HttpResponse response;
		
		try
		{	
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			if ( userNo != null )
				nameValuePairs.add(new BasicNameValuePair("id", userNo));
			if ( userKey != null )
				nameValuePairs.add(new BasicNameValuePair("userkey", userKey));
			if ( authKey != null )
				nameValuePairs.add(new BasicNameValuePair("ak", authKey));
			if ( friendNo != null )
				nameValuePairs.add(new BasicNameValuePair("fid", friendNo));
			if ( created != null )
				nameValuePairs.add(new BasicNameValuePair("created", created));
			
			// "done" is always sent as "1", independent of the arguments.
			nameValuePairs.add(new BasicNameValuePair("done", "1"));
			
			// set connection and established time
			HttpParams params = http.getParams();
			HttpConnectionParams.setConnectionTimeout(params, 10*1000);
			HttpConnectionParams.setSoTimeout( params, 10*1000);
			
			// connect to server and send data to server via post method
			HttpPost httpPost = new HttpPost( targetURL );
			UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(nameValuePairs,  HTTP.UTF_8);
			httpPost.setEntity( entityRequest );
			response = http.execute( httpPost );
		}
		catch ( Exception e )
		{
			response = null;
			e.printStackTrace();
		}
    	
		return response;
	}
	
	/**
	 * Get Friends List Async
	 */
	
	public class GetFriendsDBAsync extends AsyncTask<String, Void, JSONObject> {
		
		@Override
		protected synchronized void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected synchronized JSONObject doInBackground(String... params) {
			/*
			 * params[0] = user no
			 * params[1] = user key
			 * params[2] = auth key
			 * params[3] = pend
			 */
			
			JSONObject jsonObject;
			
			try {
				// GetFriendsRequest returns null on any network error, and getEntity() then
				// throws. That exception is caught here, so every failure reaches onPostExecute as
				// a null object.
				HttpResponse response = GetFriendsRequest(params[0], params[1], params[2], params[3]);
				HttpEntity entity = response.getEntity();
				jsonObject = DataConverter.parseResponseToJsonObj(entity.getContent());
			} catch (Exception e) {
				e.printStackTrace();
				jsonObject = null;
			}
			
			return jsonObject;
		}
		
		@Override
		protected synchronized void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);
			
			String result = null, reason = null;
			
			try {
				// A null response still falls through to has() below. The exception it throws
				// lands in the catch, so the listener always gets onGetFriendsFailure() for a
				// missing response, after the toast.
				if ( jsonObject == null ) {
					Log.w(LOG_TAG, "[Error] json is null");
					
					Toast.makeText(mContext, mContext.getString(R.string.error_FailedGetFriends), Toast.LENGTH_LONG).show();
				}
				
				if ( jsonObject.has("result") ) {					
					result = jsonObject.getString("result");
				}
				
				if ( jsonObject.has("reason_code") )
					reason = jsonObject.getString("reason_code");
				
				// Any reply that carries reason_code ends here, before the database is touched.
				// "1000" is passed on to the listener as a code; every other value becomes the
				// no-argument failure.
				if ( reason != null ) {
					if ( reason.equals("1000") ) { 
						if ( mFriendsListener != null )
							mFriendsListener.onGetFriendsFailure(reason);
						
						return;
					}
					else {
						if ( mFriendsListener != null )
							mFriendsListener.onGetFriendsFailure();
						
						return;
					}
				}
				
				Log.d(LOG_TAG, "received json : " + jsonObject.toString());
				Log.d(LOG_TAG, "result : " + result);				
			}
			catch (Exception e) {
				e.printStackTrace();
				if ( mFriendsListener != null )
					mFriendsListener.onGetFriendsFailure();
				
				return;
			}
			
			// The inserts run in one transaction that is marked successful only after the listener
			// calls return. An exception anywhere in this block, including one thrown by the
			// listener, ends the transaction without that mark, so none of the friend rows are
			// kept.
			if ( globalData != null && globalData.getLogSQLiteHelper() != null ) {
				SQLiteDatabase db = globalData.getLogSQLiteHelper().getWritableDatabase();
				db.beginTransaction();
				
		    	try {
					if ( result.equals("success") ) {
						if ( jsonObject.has("friends") ) {
							
							JSONArray jsonArray = jsonObject.getJSONArray("friends");
							
							if ( jsonArray != null ) {
								for ( int i = 0; i < jsonArray.length(); i++ ) {
									JSONObject jsonObj = jsonArray.getJSONObject(i);
									FriendsListData data = new FriendsListData(jsonObj);
									
									// A row is added per friend through addFriendsLogDataUq, using
									// the same db handle that owns the open transaction.
									if ( globalData.getLogSQLiteHelper() != null && data != null ) {
										globalData.getLogSQLiteHelper().addFriendsLogDataUq(data, db);
									}

								}
							}
						}
					}
					else if ( result.equals("fail") ) {
						Toast.makeText(mContext, mContext.getString(R.string.error_FailedGetFriends), Toast.LENGTH_LONG).show();
						
						if ( mFriendsListener != null )
							mFriendsListener.onGetFriendsFailure();
					}
					
					// onGetFriendsComplete is also called after a "fail" result, so a listener can
					// receive both a failure and a completion for the same request.
					if ( mFriendsListener != null )
						mFriendsListener.onGetFriendsComplete();
					
					if ( db != null )
						db.setTransactionSuccessful();				
		        }
		    	catch (Exception e) {
		    		e.printStackTrace();
		    		if ( mFriendsListener != null )
						mFriendsListener.onGetFriendsFailure();
		    	}
				finally {
					// the transaction is ended exactly once here
					if ( db != null ) db.endTransaction();
				}
			}
		}

	}
	
	/**
	 * Get Friends Pend List Async
	 */
	
	public class GetFriendsPendAsync extends AsyncTask<String, Void, JSONObject> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			/*
			 * params[0] = user no
			 * params[1] = user key
			 * params[2] = auth key
			 * params[3] = pend
			 */
			
			JSONObject jsonObject;
			
			try {
				HttpResponse response = GetFriendsRequest(params[0], params[1], params[2], params[3]);
				HttpEntity entity = response.getEntity();
				jsonObject = DataConverter.parseResponseToJsonObj(entity.getContent());
			} catch (Exception e) {
				e.printStackTrace();
				jsonObject = null;
			}
			
			return jsonObject;
		}
		
		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);
			String result = null, reason = null;
			
			try {
				// As in GetFriendsDBAsync, a null response reaches has(), and the resulting
				// exception is reported as onGetFriendsFailure() by the catch.
				if ( jsonObject == null ) {
					Log.w(LOG_TAG, "[Error] json is null");
					
					Toast.makeText(mContext, mContext.getString(R.string.error_FailedGetFriends), Toast.LENGTH_LONG).show();
				}
				
				if ( jsonObject.has("result") ) {					
					result = jsonObject.getString("result");
				}
				
				if ( jsonObject.has("reason_code") )
					reason = jsonObject.getString("reason_code");
				
				if ( reason != null ) {
					if ( reason.equals("1000") ) { 
						if ( mFriendsListener != null )
							mFriendsListener.onGetFriendsFailure(reason);
						return;
					}
					else {
						if ( mFriendsListener != null )
							mFriendsListener.onGetFriendsFailure();
						return;
					}
				}
				
				Log.d(LOG_TAG, "received json : " + jsonObject.toString());
				Log.d(LOG_TAG, "result : " + result);				
			}
			catch (Exception e) {
				e.printStackTrace();
				if ( mFriendsListener != null )
					mFriendsListener.onGetFriendsFailure();
				return;
			}
			
			if ( globalData != null ) {
		    	try {
		            ArrayList<FriendsPendListData> fpList = new ArrayList<FriendsPendListData>();

		    		if ( result.equals("success") ) {
		    			if ( jsonObject.has("friends") ) {
		    				JSONArray jsonArray = jsonObject.getJSONArray("friends");
							
							if ( jsonArray != null ) {
								for ( int i = 0; i < jsonArray.length(); i++ ) {
									JSONObject jsonObj = jsonArray.getJSONObject(i);
									FriendsPendListData data = new FriendsPendListData(jsonObj);
									
									if ( data != null ) {
										fpList.add(data);
									}
								}
							}
		    			}
		    			
		    			// The new-friends flag is only ever set here, never cleared. A successful
		    			// but empty reply still replaces the global pending list with an empty
		    			// one.
		    			if ( fpList != null && fpList.size() > 0 )
		    				globalData.setmNewFriends(true);
		    			
		    			// The pending list is stored only on "success". A "fail" result keeps the
		    			// previous global list.
		    			globalData.setgFriendPendData(fpList);
		    		}
		    		else if ( result.equals("fail") ) {
		    			Toast.makeText(mContext, mContext.getString(R.string.error_FailedGetFriends), Toast.LENGTH_LONG).show();
		    			
		    			if ( mFriendsListener != null )
							mFriendsListener.onGetFriendsFailure();
		    		}
		    		
		    		if ( mFriendsListener != null )
						mFriendsListener.onGetFriendsComplete();
		        }
		    	catch (Exception e) {
					e.printStackTrace();
					if ( mFriendsListener != null )
						mFriendsListener.onGetFriendsFailure();
				}
			}
		}

	}
	
	/**
	 * Add phone contacts to DB async
	 */
	public class AddPhoneAddressToDBAsync extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			
			// Without the database helper, nothing is imported, yet onPostExecute still reports
			// completion.
			if ( globalData != null && globalData.getLogSQLiteHelper() != null )
				CellphoneNumberUtility.getContactDataToDB(mContext, globalData.getLogSQLiteHelper());
			
			return null;
		}

		@Override
		protected synchronized void onPostExecute(Void aVoid) {
			
			if ( mFriendsListener != null )
				mFriendsListener.onGetPhoneFriendsComplete(mPhoneCount);
		}
	}
	
	
	/**
	 * Get Phone information async
	 */
	public class GetPhoneAddressAsync extends AsyncTask<Void, Void, Void> {
		private ArrayList<FriendsListData> phoneFriends;
		
		@Override
		protected synchronized Void doInBackground(Void... params) {
			
			// Phone contacts are merged only when the global friend list already exists. Otherwise
			// nothing is added, but completion is still reported.
			if ( globalData != null && globalData.getgFriendData() != null ) {
				phoneFriends = phoneToFriends();
			}
			
			return null;
		}

		@Override
		protected synchronized void onPostExecute(Void aVoid) {
			
			// The contacts join the shown list here, on the UI thread, before the listener redraws it.
			// phoneToFriends returns null when there are no contacts
			if ( phoneFriends != null )
				globalData.getgFriendData().addAll(phoneFriends);
			if ( mFriendsListener != null )
				mFriendsListener.onGetPhoneFriendsComplete(mPhoneCount);
		}
	}
	
	
	/**
	 * Accept (Modify) Pend Friends async
	 */
	public class ModFriendsAsync extends AsyncTask<String, Void, JSONObject> {
		public ProgressDialog friendDialog;
		
		@Override
		protected synchronized void onPreExecute() {
			super.onPreExecute();
			
			// The dialog is created before doInBackground starts, so every later closeDialog call
			// sees it.
			friendDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.progress_AcceptFrined));
		}

		@Override
		protected synchronized JSONObject doInBackground(String... params) {
			/*
			 * params[0] = user no
			 * params[1] = user key
			 * params[2] = auth key
			 * params[3] = friend no
			 * params[4] = created
			 */
			JSONObject jsonObject;
			
			try {
				HttpResponse response = ModFriendsRequest(params[0], params[1], params[2], params[3], params[4]);
				HttpEntity entity = response.getEntity();
				jsonObject = DataConverter.parseResponseToJsonObj(entity.getContent());
			} catch (Exception e) {
				e.printStackTrace();
				closeDialog(friendDialog);
				jsonObject = null;
			}
			
			return jsonObject;
		}
		
		@Override
		protected synchronized void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);
			String result = null;
			
			try {
				if ( jsonObject == null ) {
					Log.w(LOG_TAG, "[Error] json is null");
					
					closeDialog(friendDialog);
					
					if ( mFriendsListener != null )
						mFriendsListener.onModFriendsFailure();
				}
				
				// Returns after the failure has been reported, so nothing below runs on a null
				// response.
				if ( jsonObject == null ) {
					closeDialog(friendDialog);
					return;
				}
				
				if ( jsonObject.has("result") ) {					
					result = jsonObject.getString("result");
				}
				
				Log.d(LOG_TAG, "received json : " + jsonObject.toString());
				Log.d(LOG_TAG, "result : " + result);
				
				
				if ( "success".equals(result) ) {
					if ( mFriendsListener != null )
						mFriendsListener.onModFriendsComplete();
				}
				else if ( "fail".equals(result) ) {
					// On "fail", the failure callback is made only when the reply includes
					// "reason". A bare "fail" produces no listener call.
					if ( jsonObject.has("reason") ) {
						if ( mFriendsListener != null )
							mFriendsListener.onModFriendsFailure();
					}
				}
				
				// The list adapter must be a BaseAdapter, or this cast throws ClassCastException.
				if ( mFriendsListView != null )
					((BaseAdapter)mFriendsListView.getAdapter()).notifyDataSetChanged();
			}
			catch (JSONException e) {
				closeDialog(friendDialog);
				e.printStackTrace();
			}
			// closeDialog checks isShowing(), so calling it again on paths that already closed the
			// dialog does nothing.
			closeDialog(friendDialog);
		}
		
	}
	
	/**
	 * Delete Friends async
	 */
	public class DelFriendsAsync extends AsyncTask<String, Void, JSONObject> {
		public ProgressDialog friendDialog;
		
		@Override
		protected synchronized void onPreExecute() {
			super.onPreExecute();
			
			friendDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.progress_DelFrined));
		}

		@Override
		protected synchronized JSONObject doInBackground(String... params) {
			/*
			 * params[0] = user no
			 * params[1] = user key
			 * params[2] = auth key
			 * params[3] = friend no
			 */
			JSONObject jsonObject;
			
			try {
				HttpResponse response = DelFriendsRequest(params[0], params[1], params[2], params[3]);
				HttpEntity entity = response.getEntity();
				jsonObject = DataConverter.parseResponseToJsonObj(entity.getContent());
			} catch (Exception e) {
				e.printStackTrace();
				closeDialog(friendDialog);
				jsonObject = null;
			}
			
			return jsonObject;
		}
		
		@Override
		protected synchronized void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);
			
			try {
				if ( jsonObject == null ) {
					Log.w(LOG_TAG, "[Error] json is null");
					
					closeDialog(friendDialog);
					
					Toast.makeText(mContext, mContext.getString(R.string.error_FailedDelFriend), Toast.LENGTH_LONG).show();
					
					if ( mFriendsListener != null )
						mFriendsListener.onDelFriendsFailure();
				}
				
				String result = null;
				
				if ( jsonObject == null ) {
					closeDialog(friendDialog);
					return;
				}
				
				if ( jsonObject.has("result") ) {					
					result = jsonObject.getString("result");
				}
				
				Log.d(LOG_TAG, "received json : " + jsonObject.toString());
				Log.d(LOG_TAG, "result : " + result);
				
				
				if ( "success".equals(result) ) {
					if ( mFriendsListener != null )
						mFriendsListener.onDelFriendsComplete(mFriendNo);
				}
				else if ( "fail".equals(result) ) {
					if ( jsonObject.has("reason") ) {
						if ( mFriendsListener != null )
							mFriendsListener.onDelFriendsFailure();
					}
				}
				
				if ( mFriendsListView != null )
					((BaseAdapter)mFriendsListView.getAdapter()).notifyDataSetChanged();
				
			}
			catch (JSONException e) {
				closeDialog(friendDialog);
				e.printStackTrace();
			}
			closeDialog(friendDialog);
		}
		
	}
	
	/**
	 * Delete All Pend Friends
	 */
	public class DelPendFriendsAsync extends AsyncTask<String, Void, JSONObject> {
		public ProgressDialog friendDialog;
		
		@Override
		protected synchronized void onPreExecute() {
			super.onPreExecute();
			
			friendDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.friends_delPendFriends));
		}

		@Override
		protected synchronized JSONObject doInBackground(String... params) {
			/*
			 * params[0] = user no
			 * params[1] = user key
			 * params[2] = auth key
			 */
			JSONObject jsonObject;
			
			try {
				HttpResponse response = DelPendFriendsRequest(params[0], params[1], params[2]);
				HttpEntity entity = response.getEntity();
				jsonObject = DataConverter.parseResponseToJsonObj(entity.getContent());
			} catch (Exception e) {
				e.printStackTrace();
				closeDialog(friendDialog);
				jsonObject = null;
			}
			
			return jsonObject;
		}
		
		@Override
		protected synchronized void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);
			
			try {
				if ( jsonObject == null ) {
					Log.w(LOG_TAG, "[Error] json is null");
					
					closeDialog(friendDialog);
					
					Toast.makeText(mContext, mContext.getString(R.string.error_FailedDelPendFriend), Toast.LENGTH_LONG).show();
					
					if ( mFriendsListener != null )
						mFriendsListener.onDelPendFriendsFailure();
				}
				
				String result = null;
				
				if ( jsonObject == null ) {
					closeDialog(friendDialog);
					return;
				}
				
				if ( jsonObject.has("result") ) {					
					result = jsonObject.getString("result");
				}
				
				Log.d(LOG_TAG, "received json : " + jsonObject.toString());
				Log.d(LOG_TAG, "result : " + result);
				
				
				if ( "success".equals(result) ) {
					if ( mFriendsListener != null )
						mFriendsListener.onDelPendFriendsComplete();
				}
				else if ( "fail".equals(result) ) {
					if ( jsonObject.has("reason") ) {
						if ( mFriendsListener != null )
							mFriendsListener.onDelPendFriendsFailure();
					}
				}
				
				if ( mFriendsListView != null )
					((BaseAdapter)mFriendsListView.getAdapter()).notifyDataSetChanged();
				
			}
			catch (JSONException e) {
				closeDialog(friendDialog);
				e.printStackTrace();
			}
			closeDialog(friendDialog);
		}
		
	}
	
	/**
	 * Add Friends async
	 */
	public class AddFriendsAsync extends AsyncTask<String, Void, JSONObject> {
		public ProgressDialog friendDialog;
		
		@Override
		protected synchronized void onPreExecute() {
			super.onPreExecute();
			
			friendDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.progress_AddFrined));
		}

		@Override
		protected synchronized JSONObject doInBackground(String... params) {
			/*
			 * params[0] = user no
			 * params[1] = user key
			 * params[2] = auth key
			 * params[3] = friend name
			 * params[4] = created
			 */
			JSONObject jsonObject;
			
			try {
				HttpResponse response = AddFriendsRequest(params[0], params[1], params[2], params[3], params[4]);
				HttpEntity entity = response.getEntity();
				jsonObject = DataConverter.parseResponseToJsonObj(entity.getContent());
			} catch (Exception e) {
				e.printStackTrace();
				closeDialog(friendDialog);
				jsonObject = null;
			}
			
			return jsonObject;
		}
		
		@Override
		protected synchronized void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);
			
			// The null case is also handled inside the try below. Both checks run, and each shows
			// the failure popup.
			if ( jsonObject == null ) {
				Log.w(LOG_TAG, "[Error] json is null");
				
				closeDialog(friendDialog);
				FriendAddFailPopup(mContext.getString(R.string.error_FailedAddFriend));
			}
			
			String result = null;
			
			try {
				if ( jsonObject == null ) {
					closeDialog(friendDialog);
					FriendAddFailPopup(mContext.getString(R.string.error_FailedAddFriend));
					return;
				}
				
				if ( jsonObject.has("result") ) {					
					result = jsonObject.getString("result");
				}
				
				Log.d(LOG_TAG, "received json : " + jsonObject.toString());
				Log.d(LOG_TAG, "result : " + result);
			}
			catch (JSONException e) {
				closeDialog(friendDialog);
				FriendAddFailPopup(mContext.getString(R.string.error_FailedAddFriend));
				e.printStackTrace();
			}
			
			try {
				if ( result.equals("success") ) {
					boolean auto;
					
					// "auto" is compared as the string "1". A missing key or any other value
					// leaves auto false and skips the refresh.
					if ( jsonObject.has("auto") && jsonObject.getString("auto").equals("1") )
						auto = true;
					else
						auto = false;
					
					if ( auto ) {
						// Reuses the fields stored by the last getFriends/addFriends call, with
						// pend forced to "1".
						getFriends(mFriendsListView, mUserNo, mUserKey, mAuthKey, "1");
					}
					
					if ( mFriendsListener != null )
						mFriendsListener.onAddFriendsComplete();
				}
				else if ( result.equals("fail") ) {
					if ( jsonObject.has("reason") ) {
						// The server's reason text is shown to the user unchanged.
						FriendAddFailPopup(jsonObject.getString("reason"));
					}
					else {
						FriendAddFailPopup(mContext.getString(R.string.error_FailedAddFriend));
					}
				}
			}
			catch (JSONException e) {
				closeDialog(friendDialog);
				FriendAddFailPopup(mContext.getString(R.string.error_FailedAddFriend));
				e.printStackTrace();
			}
			catch (Exception e) {
				closeDialog(friendDialog);
				FriendAddFailPopup(mContext.getString(R.string.error_FailedAddFriend));
				e.printStackTrace();
			}
			closeDialog(friendDialog);
		}
		
	}
	
	/**
	 * Creates a new dialog on every call and keeps only the latest one in mCustomDialog.
	 */
	public void FriendAddFailPopup( String msg ) {
		mCustomDialog = new CustomDialogOrange(mContext, 1);
		mCustomDialog.getTextTitle().setText(R.string.app_name);
		mCustomDialog.getTextContent().setText(msg);
		mCustomDialog.show();
	}
	
	/**
	 * HttpRequest Base
	 * 서버에 친구리스트 요청
	 */
	public HttpResponse GetFriendsRequest(String userNo, String userKey, String authKey, String pend)
	{	
		HttpClient http = ServerData.getNewHttpClient();
		
		// add post value to new array for using UrlEncodedFormEntity<---charset UTF-8 
		String targetURL = ServerData.getFriendsAddr();

		HttpResponse response;
		
		try
		{	
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			if ( userNo != null )
				nameValuePairs.add(new BasicNameValuePair("id", userNo));
			if ( userKey != null )
				nameValuePairs.add(new BasicNameValuePair("userkey", userKey));
			if ( authKey != null )
				nameValuePairs.add(new BasicNameValuePair("ak", authKey));
			// pend is sent as given. The value is passed through from getFriends, getPendFriends
			// or AddFriendsAsync.
			if ( pend != null )
				nameValuePairs.add(new BasicNameValuePair("pend", pend));
			
			// set connection and established time
			HttpParams params = http.getParams();
			HttpConnectionParams.setConnectionTimeout(params, 10*1000);
			HttpConnectionParams.setSoTimeout( params, 10*1000);
			
			// connect to server and send data to server via post method
			HttpPost httpPost = new HttpPost( targetURL );
			UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(nameValuePairs,  HTTP.UTF_8);
			httpPost.setEntity( entityRequest );
			// Only a transport or encoding failure yields null. An HTTP error status still returns
			// a response, and its body is parsed by the caller.
			response = http.execute( httpPost );
		}
		catch ( Exception e )
		{
			response = null;
			e.printStackTrace();
		}
    	
		return response;
	}
	
	/**
	 * HttpRequest Base
	 * 서버에 친구 추가 요청
	 */
	public HttpResponse AddFriendsRequest( String userNo, String userKey, String authKey, String fname, String created )
	{	
		HttpClient http = ServerData.getNewHttpClient();
		
		// add post value to new array for using UrlEncodedFormEntity<---charset UTF-8 
		String targetURL = ServerData.getAddFriendAddr();

		HttpResponse response;
		
		try
		{	
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			if ( userNo != null )
				nameValuePairs.add(new BasicNameValuePair("id", userNo));
			if ( userKey != null )
				nameValuePairs.add(new BasicNameValuePair("userkey", userKey));
			if ( authKey != null )
				nameValuePairs.add(new BasicNameValuePair("ak", authKey));
			if ( fname != null )
				nameValuePairs.add(new BasicNameValuePair("fname", fname));
			if ( created != null )
				nameValuePairs.add(new BasicNameValuePair("created", created));
			
			// The nick sent is read from globalData here, not passed in by the caller.
			if ( globalData != null )
				nameValuePairs.add(new BasicNameValuePair("nick", globalData.getNick()));
			
			// set connection and established time
			HttpParams params = http.getParams();
			HttpConnectionParams.setConnectionTimeout(params, 10*1000);
			HttpConnectionParams.setSoTimeout( params, 10*1000);
			
			// connect to server and send data to server via post method
			HttpPost httpPost = new HttpPost( targetURL );
			UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(nameValuePairs,  HTTP.UTF_8);
			httpPost.setEntity( entityRequest );
			response = http.execute( httpPost );
		}
		catch ( Exception e )
		{
			response = null;
			e.printStackTrace();
		}
    	
		return response;
	}
}
