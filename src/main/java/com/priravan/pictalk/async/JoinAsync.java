/*
 * Registers a new account by posting a form to the server's add-user address on a background
 * AsyncTask, then reports the outcome on the UI thread. Each Join overload starts one of two task
 * types. The task shows a progress dialog, stores the pass and nick in the application's
 * GlobalData, calls one of the signUp methods and parses the response body into JSON. A "result"
 * of "success" notifies the JoinListener; any other result shows the server's reason, or a generic
 * failure string, as a toast and/or an alert. Both task types keep their progress dialog in the
 * one shared pDialog field, so the task started last owns it.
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
import com.priravan.pictalk.data.GlobalData;
import com.priravan.pictalk.data.ServerData;
import com.priravan.pictalk.listener.JoinListener;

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
import org.json.JSONObject;

public class JoinAsync {	
	private static final String LOG_TAG = "JoinAsync";
	private Activity mActivity;
	private Context mContext;
	/**
	 * Application object cast to GlobalData; the tasks write pass and nick into it before any
	 * request, and signUpSNS reads its form fields back from it.
	 */
	private GlobalData globalData;
	/**
	 * Set by whichever task's onPreExecute ran last and dismissed through closeDialog; null until
	 * the first task starts.
	 */
	private ProgressDialog pDialog = null;
	/**
	 * May be null; both tasks check it before calling onJoinComplete.
	 */
	private final JoinListener mJoinListener;  
	
	public JoinAsync(Context context, Activity activity, JoinListener joinListener){
		mContext = context;
		mActivity = activity;
		mJoinListener= joinListener;
		// Throws ClassCastException if the activity's Application is not a GlobalData.
		globalData = (GlobalData)mActivity.getApplication();
	}
	
	public void Join(String pass, String nick){
		// The non-short-circuit & still evaluates every test; a null argument starts nothing, with
		// no dialog or toast.
		if(pass != null & nick != null){
			SignUpAsyncTask lpa = new SignUpAsyncTask();
			lpa.execute(pass, nick);		
		}	
	}
	
	public void Join(String email, String pass, String nick){
		if(email != null & pass != null & nick != null){
			SignUpAsyncTask lpa = new SignUpAsyncTask();
			// the task reads pass and nick; the sign-up sends the nick as the account's "em"
			lpa.execute(pass, nick);		
		}	
	}
	
	//join with a recommender
	public void Join(String pass, String nick, String recommendId, boolean noDummy){
		// Here recommendId must also be non-null, and only three values go to the task, so it
		// takes the path without device fields.
		if(pass != null & nick != null & recommendId != null){
			SignUpWithRecommendAsyncTask lpa = new SignUpWithRecommendAsyncTask();
			lpa.execute(pass, nick, recommendId);		
		}	
	}
	
	public void Join(String pass, String nick, String recommendId, boolean noDummy, String androidId, String id, String account){
		// Unlike the four-argument Join, recommendId is not checked here; six values are passed,
		// which makes the task's hasDeviceInfo true.
		if(pass != null & nick != null){
			SignUpWithRecommendAsyncTask lpa = new SignUpWithRecommendAsyncTask();
			lpa.execute(pass, nick, recommendId, androidId, id, account);		
		}	
	}

	/**
	 * Posts the add-user form built by globalData.makeAddUserParam(); pass and nick are only
	 * logged, so the task must store them in globalData first. Returns null when building or
	 * sending the request throws.
	 */
	public HttpResponse signUpSNS(String pass, String nick){
		Log.d(LOG_TAG, "signUpSNS, nick : " + nick);
		HttpResponse response 	= null;
		HttpClient httpClient 	= ServerData.getNewHttpClient();
		String targetURL 		= ServerData.getAddUserAddr();	

		try {
			ArrayList<NameValuePair> nameValuePairs = globalData.makeAddUserParam();
			final HttpParams httpParams = httpClient.getParams();
			// Connect and socket-read timeouts are both 10000 ms, so a server that stays silent
			// fails the call after about ten seconds.
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpConnectionParams.setSoTimeout(httpParams, 10000);
			HttpPost httpPost = new HttpPost(targetURL);
			UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
			httpPost.setEntity(entityRequest);
			response = httpClient.execute(httpPost);
		} catch (Exception e){
			e.printStackTrace();
		}	
		return response;
	}

	/**
	 * Builds the form by hand: the nick goes out as both "em" and "nick", the pass only after
	 * DataEncryptor with "sha-1", plus the recommender id. Returns null on any exception.
	 */
	public HttpResponse signUpWithRecommendSNS(String pass, String nick, String recommendId){
		Log.d(LOG_TAG, "signUpSNS, nick : " + nick);
		Log.d(LOG_TAG, "recommend, recoomend : " + recommendId);
		HttpResponse response 	= null;
		HttpClient httpClient 	= ServerData.getNewHttpClient();
		String targetURL 		= ServerData.getAddUserAddr();


		try {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("em",nick));
			DataEncryptor e = new DataEncryptor();
			String encryptPass = "";
			encryptPass = e.encrypt(pass, "sha-1");
			nameValuePairs.add(new BasicNameValuePair("pass",encryptPass));			
			nameValuePairs.add(new BasicNameValuePair("nick", nick));
			nameValuePairs.add(new BasicNameValuePair("recommend", recommendId));	
			final HttpParams httpParams = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpConnectionParams.setSoTimeout(httpParams, 10000);
			HttpPost httpPost = new HttpPost(targetURL);
			UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
			httpPost.setEntity(entityRequest);
			response = httpClient.execute(httpPost);
		} catch (Exception e){
			e.printStackTrace();
		}	
		return response;
	}
	
	/**
	 * Same form as the three-argument version, with the device values appended as "ai", "di" and
	 * "ac".
	 */
	public HttpResponse signUpWithRecommendSNS(String pass, String nick, String recommendId, String androidId, String id, String account){
		Log.d(LOG_TAG, "signUpSNS, nick : " + nick);
		Log.d(LOG_TAG, "recommend, recoomend : " + recommendId);
		HttpResponse response 	= null;
		HttpClient httpClient 	= ServerData.getNewHttpClient();
		String targetURL 		= ServerData.getAddUserAddr();


		try {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("em",nick));
			DataEncryptor e = new DataEncryptor();
			String encryptPass = "";
			encryptPass = e.encrypt(pass, "sha-1");
			nameValuePairs.add(new BasicNameValuePair("pass",encryptPass));			
			nameValuePairs.add(new BasicNameValuePair("nick", nick));
			nameValuePairs.add(new BasicNameValuePair("recommend", recommendId));	
			nameValuePairs.add(new BasicNameValuePair("ai", androidId));
			nameValuePairs.add(new BasicNameValuePair("di", id));
			nameValuePairs.add(new BasicNameValuePair("ac", account));
						
			final HttpParams httpParams = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpConnectionParams.setSoTimeout(httpParams, 10000);
			HttpPost httpPost = new HttpPost(targetURL);
			UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
			httpPost.setEntity(entityRequest);
			response = httpClient.execute(httpPost);
		} catch (Exception e){
			e.printStackTrace();
		}	
		return response;
	}

	/**
	 * Task for the plain Join overloads; its values are pass, then nick.
	 */
	private class SignUpAsyncTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = ProgressDialog.show(mContext,"",mActivity.getString(R.string.progress_loading));		}

		@Override
		protected JSONObject doInBackground(String... values) {
			JSONObject json = null;
			String pass 				=  values[0];
			String nick 				=  values[1];
			// An empty pass or nick skips the request and returns null, which onPostExecute
			// reports as a failed account creation; the pass is stored before the nick is checked.
			if(!pass.equals(""))
			{
				globalData.setPass(pass);
				if(!nick.equals(""))
				{
					globalData.setNick(nick);
					try
					{
						HttpResponse response = signUpSNS(pass, nick);
						// If signUpSNS returned null this throws NullPointerException, which the
						// catch below absorbs, so json stays null.
						HttpEntity entity = response.getEntity();
						json = DataConverter.parseResponseToJsonObj(entity.getContent());
						if(json == null){
							Log.w(LOG_TAG , "json is null");
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			super.onPostExecute(json);
			// Null means the request was skipped, threw, or its body did not parse.
			if (json == null){
				try{
					closeDialog(pDialog);
					Log.w(LOG_TAG , "json is null");
					Toast.makeText(mContext, mActivity.getString(R.string.error_FailedCreateAccount), Toast.LENGTH_LONG).show();
				} catch (Exception e){
					closeDialog(pDialog);
					e.printStackTrace();
					Toast.makeText(mContext, mActivity.getString(R.string.error_FailedCreateAccount), Toast.LENGTH_LONG).show();
				}
			} else {
				String result = "";
				try{
					result 	= json.getString("result");
				}
				catch(Exception e){
					closeDialog(pDialog);
					e.printStackTrace();
					Toast.makeText(mContext, mActivity.getString(R.string.error_FailedCreateAccount), Toast.LENGTH_LONG).show();
					return;
				}
				
				// Only the exact string "success" counts. Any other result must carry "reason";
				// without it, the JSONException path shows the generic message instead.
				if(result.equals("success")){
					if(mJoinListener != null)
						mJoinListener.onJoinComplete();
				}else {
					try{	
						String reason = json.getString("reason");
						Log.w(LOG_TAG, reason);
						// The server's reason is shown twice, as a toast and as the alert title.
						Toast.makeText(mContext, reason, Toast.LENGTH_LONG).show();
						JoinFailPopup(reason);
					} catch (Exception e){
						closeDialog(pDialog);
						e.printStackTrace();
						Toast.makeText(mContext, mActivity.getString(R.string.error_FailedCreateAccount), Toast.LENGTH_LONG).show();
						return;
					}
				}
				// Reached after both the success and the reason branches; closeDialog ignores a
				// dialog that is already gone.
				closeDialog(pDialog);
			}
		}
	}
	
	/**
	 * Task for the recommender Join overloads; its values are pass, nick and recommendId, followed
	 * by three device values when the seven-argument Join starts it.
	 */
	private class SignUpWithRecommendAsyncTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = ProgressDialog.show(mContext,"",mActivity.getString(R.string.progress_loading));
		}

		@Override
		protected JSONObject doInBackground(String... values) {
			JSONObject json = null;	
			String pass 			=  values[0];
			String nick 			=  values[1];
			String recommendId		=  values[2];
			// device values are only given by the seven-argument Join
			boolean hasDeviceInfo	=  values.length > 5;
			String auid				=  hasDeviceInfo ? values[3] : null;
			String uuid				=  hasDeviceInfo ? values[4] : null;
			String acc				=  hasDeviceInfo ? values[5] : null;
			
			// Unlike SignUpAsyncTask, a pass or nick made only of spaces also counts as empty,
			// because of trim.
			if(pass.trim().equals(""))
			{
				return null;	
			}else
			{
				globalData.setPass(pass);
				if(nick.trim().equals(""))
				{
					return null;
				}
				else
				{
					globalData.setNick(nick);
					try
					{
						HttpResponse response;
						if(hasDeviceInfo)
							response = signUpWithRecommendSNS(pass, nick, recommendId, auid, uuid, acc);
						else
							response = signUpWithRecommendSNS(pass, nick, recommendId);
						// A null response from a failed post throws NullPointerException here; the
						// catch turns it into a null result.
						HttpEntity entity = response.getEntity();
						json = DataConverter.parseResponseToJsonObj(entity.getContent());
						if(json == null){
							Log.w(LOG_TAG , "json is null");
							return null;
						}
					}catch(Exception e)
					{
						e.printStackTrace();
						return null;
					}
				}
			}

			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json){
			super.onPostExecute(json);
			if (json == null){
				try{
					closeDialog(pDialog);
					Log.w(LOG_TAG , "json is null");
					Toast.makeText(mContext, mActivity.getString(R.string.error_FailedCreateAccount), Toast.LENGTH_LONG).show();
				} catch (Exception e){
					closeDialog(pDialog);
					e.printStackTrace();
					Toast.makeText(mContext, mActivity.getString(R.string.error_FailedCreateAccount), Toast.LENGTH_LONG).show();
				}
			} else {
				String result = "";
				try{
					result 	= json.getString("result");
				} catch (Exception e){
					closeDialog(pDialog);
					e.printStackTrace();
					Toast.makeText(mContext, mActivity.getString(R.string.error_FailedCreateAccount), Toast.LENGTH_LONG).show();
					return;
				}
				if(result.equals("success")){
					if(mJoinListener != null)
						mJoinListener.onJoinComplete();
				} else {
					try{
						String errMsg = "";
						
						// A server reason of "1200" is replaced by the recommend_error_message
						// resource, and any other reason is shown as sent. Without a "reason" key,
						// the no-server-response string is used, or a fixed English text when
						// mContext is null.
						if(json.has("reason")){
							errMsg = json.getString("reason");
							if(errMsg != null && errMsg.equals("1200") && mContext != null)
								errMsg = mContext.getResources().getString(R.string.recommend_error_message);
						} else{
							if(mContext != null){ 
								errMsg 	= mContext.getResources().getString(R.string.error_NoServerResponse);
							} else {
								errMsg 	= "Not found recommend nickname.";
							}	
						}
						// Unlike SignUpAsyncTask, no toast is shown here, only the alert.
						JoinFailPopup(errMsg);
					} catch (Exception e){
						closeDialog(pDialog);
						e.printStackTrace();
						Toast.makeText(mContext, mActivity.getString(R.string.error_FailedCreateAccount), Toast.LENGTH_LONG).show();
						return;
					}
				}
				closeDialog(pDialog);
		
			}		
		}
	}
	
	/**
	 * Shows a single-button alert titled with msg, then sets the blur-behind flag on its window,
	 * which exists only after show(); it must run on the UI thread, as onPostExecute does.
	 */
	public void JoinFailPopup(String msg){
		final AlertDialog alert = new AlertDialog.Builder(mContext)
		.setTitle(msg)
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
	 * Dismisses only a non-null dialog that is still showing, so the repeated calls in
	 * onPostExecute do nothing after the first.
	 */
	public void closeDialog(ProgressDialog pDialog){
		if (pDialog != null && pDialog.isShowing()) {  
			pDialog.dismiss(); 
		}
	}
}
