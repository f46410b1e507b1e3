/*
 * Logs a user in by posting the nick and processed password to the server's login address on a
 * background AsyncTask. On a "success" result, onPostExecute copies the returned account fields
 * into the application's GlobalData and saves a login session from it. It then sends any existing
 * push registration id through ConfigAsync, closes the progress dialog and notifies the
 * LoginListener. Any other outcome shows a toast and the login-failed alert. The progress dialog
 * lives in the pDialog_login field, which onPreExecute sets.
 */
package com.priravan.pictalk.async;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.priravan.pictalk.R;
import com.priravan.pictalk.common.DataConverter;
import com.priravan.pictalk.common.DataEncryptor;
import com.priravan.pictalk.common.SessionManager;
import com.priravan.pictalk.data.GlobalData;
import com.priravan.pictalk.data.ServerData;
import com.priravan.pictalk.listener.LoginListener;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;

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

public class LoginAsync {	
	private Activity mActivity;
	private Context mContext;
	/**
	 * Application object cast to GlobalData; the no-argument Login reads it, and a successful
	 * login writes into it.
	 */
	private GlobalData globalData;
	private ProgressDialog pDialog_login = null;
	private final LoginListener mLoginListener;
	private static final String SENDER_ID = "YOUR_SENDER_ID";
	/**
	 * Created anew on each successful login.
	 */
	private SessionManager sessionManager;
	
	public LoginAsync(Context context, Activity activity, LoginListener loginListener){
		mContext = context;
		mActivity = activity;
		mLoginListener = loginListener;
		globalData = (GlobalData)mActivity.getApplication();
	}

	/**
	 * Re-sends the nick and pass already held in GlobalData, such as those stored during sign-up.
	 */
	public void Login(){
		LoginProcessAsync lpa = new LoginProcessAsync();
		lpa.execute(globalData.getNick(), globalData.getPass());		
	}
	
	public void Login(String nick, String pass, String regId) {
		LoginProcessAsync lpa = new LoginProcessAsync();
		lpa.execute(nick, pass, regId);
	}
	
	public void Login(String nick, String pass){
		LoginProcessAsync lpa = new LoginProcessAsync();
		lpa.execute(nick, pass);		
	}

	private class LoginProcessAsync extends AsyncTask<String, Void, JSONObject> {
		private static final String LOG_TAG = "LoginAsync";
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog_login = ProgressDialog.show(mContext,"",mActivity.getString(R.string.progress_Login));
		}

		@Override
		protected JSONObject doInBackground(String... values) {
			JSONObject json = null;
			
			HttpResponse response = null;
			HttpEntity entity;

			HttpClient httpClient 	= ServerData.getNewHttpClient();
			String targetURL = ServerData.getLoginAddr();
			try {
				String nick = values[0];
				String pass = values[1];
				ArrayList<NameValuePair> nameValuePairs;
				
				nameValuePairs 	= new ArrayList<NameValuePair>();
				// A null nick or pass is left out of the form rather than sent empty.
				if(nick != null){
				nameValuePairs.add(new BasicNameValuePair("em",nick));
				}
			
				if(pass != null){
					DataEncryptor e = new DataEncryptor();
					String encryptPass = "";
					// Only the DataEncryptor output for "sha-1" is sent, the same step JoinAsync's
					// recommender sign-up applies before posting.
					encryptPass = e.encrypt(pass, "sha-1");
					nameValuePairs.add(new BasicNameValuePair("pass",encryptPass));
				}
				
				final HttpParams httpParams = httpClient.getParams();
				// Both timeouts are 10000 ms, so an unresponsive server ends the attempt after
				// about ten seconds.
				HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
				HttpConnectionParams.setSoTimeout(httpParams, 10000);
					
				HttpPost httpPost = new HttpPost(targetURL);			
				UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
				httpPost.setEntity(entityRequest);
				response = httpClient.execute(httpPost);	
				entity = response.getEntity();
				// Any failure up to here (no connection, a timeout, a body that does not parse)
				// leaves json null.
				json = DataConverter.parseResponseToJsonObj(entity.getContent());
			} catch (Exception e){
				e.printStackTrace();
				closeDialog(pDialog_login);
			}	
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			String result;
			// Null covers a request that threw and a body that DataConverter could not turn into
			// an object.
			if (json == null){
				try{
					Log.w(LOG_TAG , "json is null");
					Toast.makeText(mContext,mContext.getString(R.string.error_FailedLogin),Toast.LENGTH_LONG).show();
					closeDialog(pDialog_login);
					loginFailPopup();
				} catch (IllegalStateException e){
					e.printStackTrace();
					Toast.makeText(mContext,mContext.getString(R.string.error_NoServerResponse)+e.getMessage(),Toast.LENGTH_LONG).show();
					closeDialog(pDialog_login);
					loginFailPopup();
				}
			} else {
				try{
					result 	= json.getString("result");
				}
				catch(JSONException e){
					e.printStackTrace();
					Toast.makeText(mContext,mContext.getString(R.string.error_FailedJsonParsing)+e.getMessage(),Toast.LENGTH_LONG).show();
					closeDialog(pDialog_login);
					loginFailPopup();
					return;
				}
				// Every account field is optional; a missing key leaves the value GlobalData held
				// before.
				if(result.equals("success")){
					try{
						globalData.setmLogin(true);
						globalData.setLoginType(0);
						if(json.has("userkey")){
							globalData.setUserKey(json.getString("userkey"));	
						}
						if(json.has("authkey")){
							globalData.setAk(json.getString("authkey"));
						}
						if(json.has("lastlogin")){
							globalData.setLastLogin(json.getString("lastlogin"));
						}
						if(json.has("userno")){
							globalData.setUserNo(json.getString("userno"));
						}	
						if(json.has("nick")){
							globalData.setNick(json.getString("nick"));
						}
						if(json.has("pic")){
							globalData.setPic1(json.getString("pic"));
						}
						if(json.has("pic_s")){
							globalData.setThumbPic1(json.getString("pic_s"));
						}
						//mobile phone number
						if(json.has("phone")){
							if(json.getString("phone") != null)
								globalData.setPhone(json.getString("phone"));
							else
								globalData.setPhone("");	
						}
															
						if(json.has("recommend")){
							globalData.setRecommendNick(json.getString("recommend"));
						}
						if(json.has("recommend_no")){
							globalData.setRecommendNo(json.getString("recommend_no"));
						}
						// A push value of "0" turns bPush on and any other value turns it off,
						// while for auto only "1" turns bAutoAdd on.
						if(json.has("push")){
							if(json.getString("push").equals("0"))
							{
								globalData.setbPush(true);
							}
							else
							{
								globalData.setbPush(false);
							}
						}
						if(json.has("auto")){
							if(json.getString("auto").equals("1"))
							{
								globalData.setbAutoAdd(true);
							}
							else
							{
								globalData.setbAutoAdd(false);
							}
						}
						// The session is created only after all fields are set, because
						// createLoginSession is handed the filled GlobalData.
						globalData.setgVersionUpdated(0L);
						sessionManager = new SessionManager(mContext);
						sessionManager.createLoginSession(globalData);
						// A push id issued before login (creds unset then) goes to the server now; "" (none yet) would erase the server's.
						if (GCMRegistrar.getRegistrationId(mContext).length() > 0)
							new ConfigAsync(mContext).addRegId(globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(), GCMRegistrar.getRegistrationId(mContext));
						// The dialog is closed before onLoginComplete runs; the later closeDialog
						// then finds it gone and does nothing.
						closeDialog(pDialog_login);
						if(mLoginListener != null)
							mLoginListener.onLoginComplete();
					}
					catch(JSONException e){
						e.printStackTrace();
						Toast.makeText(mContext,mContext.getString(R.string.error_FailedJsonParsing)+e.getMessage(),Toast.LENGTH_LONG).show();
						closeDialog(pDialog_login);
						loginFailPopup();
						return;
					}
					closeDialog(pDialog_login);
		
				}else{
					// The server's own message is not shown; any non-success result gets the
					// generic failed-login text.
					Toast.makeText(mContext,mContext.getString(R.string.error_FailedLogin),Toast.LENGTH_LONG).show();
					closeDialog(pDialog_login);
					loginFailPopup();
				}
			}	
		}
	}

	/**
	 * Single-button alert with a fixed title; FLAG_BLUR_BEHIND is set on its window after show().
	 */
	public void loginFailPopup(){
		final AlertDialog alert = new AlertDialog.Builder(mContext)
		.setTitle(R.string.alert_msg_login_fail)
		.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();	
			}
		})

		.show();
		alert.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,   
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND); 
	}
	
	/**
	 * The parameter shadows the field of the same name; only a non-null, showing dialog is
	 * dismissed.
	 */
	public void closeDialog(ProgressDialog pDialog_login){
		if (pDialog_login != null && pDialog_login.isShowing()) {  
			pDialog_login.dismiss(); 
		}
	}
}
