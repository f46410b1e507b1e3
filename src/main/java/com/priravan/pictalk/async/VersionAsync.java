package com.priravan.pictalk.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.priravan.pictalk.R;
import com.priravan.pictalk.common.CustomDialogOrange;
import com.priravan.pictalk.common.DataConverter;
import com.priravan.pictalk.data.GlobalData;
import com.priravan.pictalk.data.ServerData;

import java.io.IOException;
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

/**
 * Asks the server for the latest version and shows an update dialog when it is newer than the
 * running one. A mandatory update finishes the activity from either button.
 */
public class VersionAsync {	
	private static final String LOG_TAG = "VersionAsync";
	
	private Integer mCurrentVersion;
	
	private Context mContext;
	private Activity mActivity;
	
	private ProgressDialog pDialog;
	private CustomDialogOrange mCustomDialog;
	
	private GlobalData globalData;

	private String mLinkValue;
	
	/**
	 * The activity's Application must be a GlobalData, or the cast throws here.
	 */
	public VersionAsync(Context context, Activity activity){
		mContext = context;		
		mActivity = activity;
		mLinkValue = null;
		globalData = (GlobalData) mActivity.getApplication();
	}

	/**
	 * currentVersion must not be null, since it is unboxed in the comparison with the server
	 * version. With any null credential, no request is made and no dialog appears.
	 */
	public void checkVersion(String userNo, String userKey, String authKey, Integer currentVersion){
		mCurrentVersion = currentVersion;
		mLinkValue = null;
		
		if(userNo != null && userKey != null && authKey != null){
			GetVersionAsyncTask gvat = new GetVersionAsyncTask();
			gvat.execute(userNo, userKey, authKey);
		}
	}
	
	private class GetVersionAsyncTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			
			String id = params[0];
			String userkey = params[1];
			String ak = params[2];
			
			try {
				
				HttpResponse postResponse = GetVersionRequest(id, userkey, ak);
				HttpEntity entityResponse = postResponse.getEntity();
				json = DataConverter.parseResponseToJsonObj(entityResponse.getContent());
				if(json == null){
					Log.w(LOG_TAG, "json is null");
				}
				
			} catch(IllegalStateException e) {
	        	e.printStackTrace();
	        } catch (IOException e) {
	        	e.printStackTrace();
			} catch (Exception e) {
	        	e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			super.onPostExecute(json);
			
			if (json == null) {
				try {
					closeDialog(pDialog);
					Log.d(LOG_TAG, "json is null");
				} catch(IllegalStateException e) {
		        	closeDialog(pDialog);
		        	e.printStackTrace();
		        }
			}else{
				try {
					// A reply without "result" throws JSONException, which closes the progress
					// dialog and returns.
					String result = json.getString("result");
					
					//result
					String version = "0";
					// Missing fields fall back to version "0" and must "0". A success reply
					// without a version therefore shows no dialog when the current version is 0 or
					// more, and a missing "must" means optional.
					String must = "0";
					String text = null;
					String link = null;
					
					if(result.equals("success")){
						if(json.has("version"))
							version = json.getString("version");
						if(json.has("must"))
							must = json.getString("must");
						if(json.has("updated"))
							json.getString("updated");
						if(json.has("text"))
							text = json.getString("text");
						if(json.has("link"))
							link = json.getString("link");
						
		            	// The dialog appears only when this is strictly greater than the current
		            	// version. An equal or lower server version does nothing.
		            	int newVersion = Integer.parseInt(version);
		            	// A null link makes the OK button open the store page for this package
		            	// instead.
		            	mLinkValue = link;
		            	String alertValue;
		            	boolean bMust;
		            	
		            	// Only the exact string "1" makes the update mandatory. A server "text"
		            	// replaces the default message in both cases.
		            	if (must.equals("1")){
		            		if(text == null){
		            			alertValue = mActivity.getResources().getString(R.string.version_checkValueMust);
		            		}else{
		            			alertValue = text;
		            		}
		            		bMust = true;
		            	}else{
		            		if(text == null){
		            			alertValue = mActivity.getResources().getString(R.string.version_checkValue);
		            		}else{
		            			alertValue = text;
		            		}
		            		bMust = false;
		            	}
		            	
		            	//	버전 비교에 따라 다르게 해야함
		            	if(newVersion > mCurrentVersion){
		            		//update
		            		mCustomDialog = new CustomDialogOrange(mContext);
		            		mCustomDialog.getTextTitle().setText(R.string.version_checkTitle);
		            		mCustomDialog.getTextContent().setText(alertValue);

		            		// Copied into a final local so the click listeners can read it.
		            		final boolean finishOnClose = bMust;
		            		mCustomDialog.getBtnOk().setOnClickListener(new View.OnClickListener() {
		            		      public void onClick(View v) {
		            					Intent intent;	            					
		            					if(mLinkValue == null){
		            						intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.priravan.pictalk"));
		            					}else{
		            						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mLinkValue));
		            					}
		            					// The link is started before finishing, so a mandatory
		            					// update still opens the store or link before the activity
		            					// closes.
		            					mActivity.startActivity(intent);
		            					
		            					if(finishOnClose){
		            						mActivity.finish();
		            					}
		            					
		            					mCustomDialog.dismiss();
		            		      }
		            		    });			
		            		mCustomDialog.getBtnCancel().setOnClickListener(new View.OnClickListener() {
		    		    	    public void onClick(View v) {
		    		    	    	// Cancelling a mandatory update also finishes the activity, so
		    		    	    	// the user cannot stay on it without updating.
		    		    	    	if(finishOnClose){
		    		    	    		//App Finish
		    		    	    		mActivity.finish();
		    		    	    	}
			    		    	    mCustomDialog.dismiss();
		    		          }
		    		        });
		            		mCustomDialog.show();
		            	}
					}
				} catch (JSONException e) {
					closeDialog(pDialog);
					e.printStackTrace();
					return;
				}
				closeDialog(pDialog);
			}

		}
	}
	
	public HttpResponse GetVersionRequest(String userNo, String userKey, String authKey) {
		Log.d(LOG_TAG, "get version user no  : " + userNo);
		
		HttpClient http = ServerData.getNewHttpClient();
		String targetURL = ServerData.getNewVersionAddr();

		HttpResponse response = null;
		try {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			if(userNo != null)
				nameValuePairs.add(new BasicNameValuePair("id",userNo));
			if(userKey != null)
				nameValuePairs.add(new BasicNameValuePair("userkey", userKey));
			if(authKey != null)
				nameValuePairs.add(new BasicNameValuePair("ak", authKey));
			
			HttpParams params = http.getParams();
			// The version check uses 10 s connect and read timeouts, shorter than the 30 s of the
			// sound requests.
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 10000);

			HttpPost httpPost = new HttpPost(targetURL);
			UrlEncodedFormEntity entityRequest = null;
			entityRequest = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
			httpPost.setEntity(entityRequest);
			response = http.execute(httpPost);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Tolerates a null dialog and one that is not showing.
	 */
	public void closeDialog(ProgressDialog dialog){
		if (dialog != null){
        	if (dialog.isShowing()){
        		dialog.dismiss();
        	}
		}
	}
}
