package com.priravan.pictalk.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.priravan.pictalk.common.DataConverter;
import com.priravan.pictalk.data.GlobalData;
import com.priravan.pictalk.data.ServerData;
import com.priravan.pictalk.listener.EventListener;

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
 * Wraps three server fetches (event, point, Kakao message) as one-shot background tasks. Results
 * reach the EventListener on the UI thread.
 */
public class EventAsync {
	private static final String LOG_TAG = "VersionAsync";
	private Context mContext;
	private Activity mActivity;
	private ProgressDialog pDialog;
	
	private EventListener mEventListener;
	
	private GlobalData globalData;
	
	private String mLinkValue;
	
	private Integer mCurrentVersion;
	
	public EventAsync(Context context, Activity activity, EventListener listener)
	{
		mContext = context;
		mActivity = activity;
		mEventListener = listener;
		
		mLinkValue = null;
		
		// The cast throws ClassCastException if the activity's Application is not a GlobalData.
		globalData = (GlobalData) mActivity.getApplication();
	}
	
	public void GetEvent()
	{
		// Cleared before every event fetch, so a value from an earlier fetch never carries over.
		mLinkValue = null;
			
		// A new task is made per call because an AsyncTask instance can be executed only once.
		GetEventAsyncTask eventTask = new GetEventAsyncTask();
		eventTask.execute();
	}
	
	public void getPoint(final String userNo, final String userKey, final String ak)
	{		
		GetPointAsyncTask pointTask = new GetPointAsyncTask();
		// The argument order must match the params[0..2] reads in doInBackground: userNo, userKey,
		// ak.
		pointTask.execute(userNo, userKey, ak);
	}
	
	public void getKakaoMsg(final String userNo, final String userKey, final String ak)
	{		
		GetKakaoMsgAsyncTask kakaoMsgTask = new GetKakaoMsgAsyncTask();
		kakaoMsgTask.execute(userNo, userKey, ak);
	}
	
	/**
	 * Returns null when building or sending the request throws. Callers then fail on getEntity()
	 * and end up with a null JSON result.
	 */
	public HttpResponse GetEventRequest()
	{
		HttpClient http = ServerData.getNewHttpClient();
		
		String targetURL = ServerData.getEventAddr();
		
		HttpResponse response = null;
		
		try {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();					
			
			HttpParams params = http.getParams();
			// Both the connection timeout and the socket read timeout are 20000 ms, i.e. 20
			// seconds.
			HttpConnectionParams.setConnectionTimeout(params, 20000);
	        HttpConnectionParams.setSoTimeout(params, 20000);
	        
			HttpPost httpPost = new HttpPost(targetURL); 
			
			// The form body is always empty for the event request.
			UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(nameValuePairs,"UTF-8");
			
			httpPost.setEntity(entityRequest);		
			
			response = http.execute(httpPost);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return response;
	}
	
	public HttpResponse GetPointRequest(final String userNo, final String userKey, final String ak)
	{
		HttpClient http = ServerData.getNewHttpClient();
		
		String targetURL = ServerData.getPointAddr();
		
		HttpResponse response = null;
		
		try {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();					
			
			// A null argument leaves its field out of the form body rather than sending it empty.
			if (userNo != null)
			{
				nameValuePairs.add(new BasicNameValuePair("id", userNo));
			}
			if (userKey != null)
			{
				nameValuePairs.add(new BasicNameValuePair("userkey", userKey));
			}
			if (ak != null)
			{
				nameValuePairs.add(new BasicNameValuePair("ak", ak));
			}
			
			HttpParams params = http.getParams();
			HttpConnectionParams.setConnectionTimeout(params, 20000);
	        HttpConnectionParams.setSoTimeout(params, 20000);
	        
			HttpPost httpPost = new HttpPost(targetURL); 
			
			UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(nameValuePairs,"UTF-8");
			
			httpPost.setEntity(entityRequest);		
			
			response = http.execute(httpPost);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return response;
	}
	
	public HttpResponse GetKakaoMsgRequest(final String userNo, final String userKey, final String ak)
	{
		HttpClient http = ServerData.getNewHttpClient();
		
		String targetURL = ServerData.getKakaoAddr();
		
		HttpResponse response = null;
		
		try {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();					
			
			if (userNo != null)
			{
				nameValuePairs.add(new BasicNameValuePair("id", userNo));
			}
			if (userKey != null)
			{
				nameValuePairs.add(new BasicNameValuePair("userkey", userKey));
			}
			if (ak != null)
			{
				nameValuePairs.add(new BasicNameValuePair("ak", ak));
			}
			
			HttpParams params = http.getParams();
			HttpConnectionParams.setConnectionTimeout(params, 20000);
	        HttpConnectionParams.setSoTimeout(params, 20000);
	        
			HttpPost httpPost = new HttpPost(targetURL); 
			
			UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(nameValuePairs,"UTF-8");
			
			httpPost.setEntity(entityRequest);		
			
			response = http.execute(httpPost);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return response;
	}
	
	/**
	 * Does nothing when the dialog is null or not showing.
	 */
	public	 void	closeDialog(ProgressDialog dialog) {

		if ((dialog != null) && (dialog.isShowing())) {
			dialog.dismiss();
		}

	}
	
	private class GetEventAsyncTask extends AsyncTask<String, Void, JSONObject>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) 
		{
			JSONObject json =null;
			try {			
				// A null response throws NullPointerException here. The last catch absorbs it, so
				// json stays null.
				HttpResponse response = GetEventRequest();					
				
				HttpEntity entityResponse = response.getEntity();
				
				json = DataConverter.parseResponseToJsonObj(entityResponse.getContent());
				
				if(json == null)
				{
					Log.w(LOG_TAG, "json is null");
				}
			} catch (IllegalStateException e) {
				
				e.printStackTrace();
			} catch (IOException e) {			
				e.printStackTrace();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			
			return json;
		}
		
		protected void onPostExecute(JSONObject json)
		{
			super.onPostExecute(json);

			// A failed request or an unparseable body lands here and closes the dialog without any
			// listener callback.
			if(json == null)
			{
				try
				{
					closeDialog(pDialog);
					Log.d(LOG_TAG, "json is null");
				}
				catch(IllegalStateException e)
				{
					closeDialog(pDialog);
					e.printStackTrace();
				}
			}
			else
			{
				try {
					// A missing "result" key throws JSONException, which skips every callback.
					String result = json.getString("result");
					
					if (result != null)
					{
						// Any result other than "success" produces no callback. The fields are
						// read only when present, so each may reach the listener as null.
						if (result.equals("success"))
						{
							String title = null;
							String link = null;
							String create = null;
	        				if (json.has("title"))
	        				{
	        					title = json.getString("title");
	        				}
	        				
	        				if (json.has("link"))
	        				{
	        					link = json.getString("link");
	        				}
	        				
	        				if (json.has("create"))
	        				{
	        					create = json.getString("create");
	        				}
	        				
	        				if (mEventListener != null)
		        				mEventListener.onGetEventComplete(title, link, create);
						}
					}
					
				} catch (JSONException e) {
					closeDialog(pDialog);
					e.printStackTrace();
					return;
				}
				// The dialog is closed on both the success path and the JSONException path.
				closeDialog(pDialog);
			}
		}
	}
	
	private class GetPointAsyncTask extends AsyncTask<String, Void, JSONObject>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) 
		{
			JSONObject json =null;
			try {

				String userNo = params[0];
				String userKey = params[1];
				String ak = params[2];
				
				HttpResponse response = GetPointRequest(userNo, userKey, ak);					
				
				HttpEntity entityResponse = response.getEntity();
				
				json = DataConverter.parseResponseToJsonObj(entityResponse.getContent());
				
				if(json == null)
				{
					Log.w(LOG_TAG, "json is null");
				}
			} catch (IllegalStateException e) {
				
				e.printStackTrace();
			} catch (IOException e) {			
				e.printStackTrace();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			
			return json;
		}
		
		protected void onPostExecute(JSONObject json)
		{
			super.onPostExecute(json);

			// A null result is reported as a failure with no reason.
			if(json == null)
			{
				try
				{
					Log.d(LOG_TAG, "json is null");
					if (mEventListener != null)
						mEventListener.onGetPointFailure(null);
				}
				catch(IllegalStateException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				try {
					String result = json.getString("result");
					
					if (result != null)
					{
						if (result.equals("success"))
						{
							int recount = 0;
							int point = 0;
	        				// Missing counts default to 0. A non-numeric value throws
	        				// JSONException and no callback fires.
	        				if (json.has("recount"))
	        				{
	        					recount = json.getInt("recount");
	        				}
	        				
	        				if (json.has("point"))
	        				{
	        					point = json.getInt("point");
	        				}
	        				
	        				if (mEventListener != null)
		        				mEventListener.onGetPointComplete(recount, point);
						}
						else
						{				
							// Any non-"success" result is reported as a failure. The reason is
							// null when the server sends none.
							String reason = null;
	        				if (json.has("reason"))
	        				{
	        					reason = json.getString("reason");
	        				}
	        				
	        				if (mEventListener != null)
		        				mEventListener.onGetPointFailure(reason);
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private class GetKakaoMsgAsyncTask extends AsyncTask<String, Void, JSONObject>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) 
		{
			JSONObject json =null;
			try {

				String userNo = params[0];
				String userKey = params[1];
				String ak = params[2];
				
				HttpResponse response =  GetKakaoMsgRequest(userNo, userKey, ak);				
				
				HttpEntity entityResponse = response.getEntity();
				
				json = DataConverter.parseResponseToJsonObj(entityResponse.getContent());
				
				if(json == null)
				{
					Log.w(LOG_TAG, "json is null");
				}
			} catch (IllegalStateException e) {
				
				e.printStackTrace();
			} catch (IOException e) {			
				e.printStackTrace();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			
			return json;
		}
		
		protected void onPostExecute(JSONObject json)
		{
			super.onPostExecute(json);

			if(json == null)
			{
				try
				{
					Log.d(LOG_TAG, "json is null");
				}
				catch(IllegalStateException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				try {
					String result = json.getString("result");
					
					if (result != null)
					{
						if (result.equals("success"))
						{
							// The list keeps the order msg1, msg2, msg3 and skips absent keys, so
							// it may hold 0 to 3 entries. An empty list is still delivered.
							ArrayList<String> messageList = new ArrayList<String>();
							
							if (json.has("msg1"))
							{
								messageList.add(json.getString("msg1"));
							}
							
							if (json.has("msg2"))
							{
								messageList.add(json.getString("msg2"));
							}
							
							if (json.has("msg3"))
							{
								messageList.add(json.getString("msg3"));
							}
	        				
	        				if (mEventListener != null)
		        				mEventListener.onGetKakaoMsgComplete(messageList);
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
