package com.priravan.pictalk.async;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.priravan.pictalk.common.DataConverter;
import com.priravan.pictalk.data.ServerData;
import com.priravan.pictalk.listener.StoryListener;

import java.util.ArrayList;
import java.util.List;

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

/**
 * Sends shot and story updates as form POSTs on background threads. Both kinds share the same
 * request fields, so fields set by one call stay set for later calls on this object.
 */
public class ModShotAsync {

	private String mShotId;
	private String mUserNo;
	private String mUserKey;
	private String mAuthKey;
	private String mUpdated;
	private String mLike;
	
	private static final String LOG_TAG = "ModShotAsync";
	private StoryListener mStoryListener;
	private String mShotCode;
	
	/**
	 * Leaves mStoryListener null. The shot task never calls the listener, but the story task does.
	 */
	public ModShotAsync(){
		
	}
	public ModShotAsync(StoryListener listener){
		mStoryListener = listener;
	}
	
	/**
	 * Starts the request only if all five arguments are non-null; otherwise it does nothing and
	 * reports nothing. The fields are read later on the background thread, so a second call on
	 * this object before then changes what the first request sends.
	 */
	public void modShot(String userid, String userkey, String authkey, String shotid,String code)
	{
		if(shotid != null && userid != null && userkey != null && authkey != null && code != null)
		{
			mShotId = shotid;
			mUserNo = userid;
			mUserKey = userkey;
			mAuthKey = authkey;
			mShotCode = code;
			
			// Milliseconds since the epoch, sent as a decimal string in "updated".
			Long tsLong = System.currentTimeMillis();
			mUpdated = tsLong.toString();
			
			ModShotAsyncTask msa = new ModShotAsyncTask();
			msa.execute();
		}
	}
	public void modStory(String userid, String userkey, String authkey, String shotid, String like)
	{
		if(shotid != null && userid != null && userkey != null && authkey != null && like != null)
		{
			mShotId = shotid;
			mUserNo = userid;
			mUserKey = userkey;
			mAuthKey = authkey;
			mLike = like;
			ModStoryAsyncTask msa = new ModStoryAsyncTask();
			msa.execute();
		}
	}
	
	/**
	 * Returns null when anything throws, including the 10 s timeouts, so callers must expect a
	 * null response.
	 */
	public HttpResponse ModShotRequest()
	{
		HttpClient http = ServerData.getNewHttpClient();
		String targetURL = ServerData.getModShotAddr();

		HttpResponse response = null;
			try
			{

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		        // A null field is left out of the form rather than sent as an empty value.
		        if(mShotId != null){
		        	nameValuePairs.add(new BasicNameValuePair("shotid",mShotId));
		        }
		        if(mUserNo != null){
		        	nameValuePairs.add(new BasicNameValuePair("id",mUserNo));
		        }
		        if(mUserKey != null){
		        	nameValuePairs.add(new BasicNameValuePair("userkey",mUserKey));
		        }
		        if(mAuthKey != null){
		        	nameValuePairs.add(new BasicNameValuePair("ak",mAuthKey));
		        }
		        // mLike is never sent here, even if modStory set it earlier.
		        if(mShotCode != null){
		        	nameValuePairs.add(new BasicNameValuePair("shotcode",mShotCode));
		        }
		        if(mUpdated != null){
		        	nameValuePairs.add(new BasicNameValuePair("updated",mUpdated));
		        }
				//Request having a TimeLimit
				HttpParams params = http.getParams();
				// The 10 s limits apply separately to connecting and to waiting for data on the
				// socket.
				HttpConnectionParams.setConnectionTimeout(params, 10000);
				HttpConnectionParams.setSoTimeout(params, 10000);
				
				//To Set a post method in HttpComponent
				HttpPost httpPost = new HttpPost(targetURL);
				UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
				httpPost.setEntity(entityRequest);
				
				//To Send a request and receive a response
				response = http.execute(httpPost);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
	   	
		return response;
	}
	
	public HttpResponse ModStoryRequest()
	{
		
		HttpClient http = ServerData.getNewHttpClient();
		String targetURL = ServerData.getModStoryAddr();

		HttpResponse response = null;
			try
			{

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		        // mShotCode and mUpdated are not sent here, even if modShot set them earlier.
		        if(mShotId != null){
		        	nameValuePairs.add(new BasicNameValuePair("shotid",mShotId));
		        }
		        if(mUserNo != null){
		        	nameValuePairs.add(new BasicNameValuePair("id",mUserNo));
		        }
		        if(mUserKey != null){
		        	nameValuePairs.add(new BasicNameValuePair("userkey",mUserKey));
		        }
		        if(mAuthKey != null){
		        	nameValuePairs.add(new BasicNameValuePair("ak",mAuthKey));
		        }
		        if(mLike != null){
		        	nameValuePairs.add(new BasicNameValuePair("like",mLike));
		        }
		        
				//Request having a TimeLimit
				HttpParams params = http.getParams();
				HttpConnectionParams.setConnectionTimeout(params, 10000);
				HttpConnectionParams.setSoTimeout(params, 10000);
				
				//To Set a post method in HttpComponent
				HttpPost httpPost = new HttpPost(targetURL);
				UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
				httpPost.setEntity(entityRequest);
				
				//To Send a request and receive a response
				response = http.execute(httpPost);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
	   	
		return response;
	}
	private class ModShotAsyncTask extends AsyncTask<String, Void, JSONObject>
	{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected JSONObject doInBackground(String ... param) 
		{
			HttpResponse response = null;
			JSONObject json = null;
				try
				{	
					// A null response makes getEntity throw. The catch below then turns that into
					// a null result.
					response = ModShotRequest();
					
					//Get a Response Entity
					HttpEntity entity = response.getEntity();
					
					//Parse the response into JSON
					JSONObject jsonReturn = DataConverter.parseResponseToJsonObj(entity.getContent());

					if(jsonReturn != null)
						json = jsonReturn;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) 
		{
			
			super.onPostExecute(json);
			
			String status = null;
	    	String reason = null;
	    	try
		   	{
	    		if(json != null){

	    			if(json.has("result"))
	    			{
	    				status = json.getString("result");
	    			}
	    					    			
	    			// A missing "result" counts as failure. Failures are only logged; no listener
	    			// is told.
	    			if(status == null || !status.equals("success"))
	    			{
	    				if(json.has("reason"))
	    				{
	    					reason = json.getString("reason");
	    				}
	    				Log.d(LOG_TAG,reason);
	    			}

	    		}
		   	}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}	
	}
	private class ModStoryAsyncTask extends AsyncTask<String, Void, JSONObject>
	{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected JSONObject doInBackground(String ... param) 
		{
			HttpResponse response = null;
			JSONObject json = null;
				try
				{	
					response = ModStoryRequest();
					
					//Get a Response Entity
					HttpEntity entity = response.getEntity();
					
					//Parse the response into JSON
					JSONObject jsonReturn = DataConverter.parseResponseToJsonObj(entity.getContent());

					if(jsonReturn != null)
						json = jsonReturn;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) 
		{
			
			super.onPostExecute(json);
			
			String status = null;
	    	String reason = null;
	    	try
		   	{
	    		if(json != null){

	    			if(json.has("result"))
	    			{
	    				status = json.getString("result");
	    			}
	    			
	    			// Success needs both counts. If either key is absent, no callback fires at
	    			// all.
	    			if(status != null && status.equals("success"))
	    			{
	    				String readCount = null;
	    				String likeCount = null;
	    				
		    			if(json.has("read_count"))
		    			{
		    				readCount = json.getString("read_count");
		    			}
		    			if(json.has("like_count"))
		    			{
		    				likeCount = json.getString("like_count");
		    			}
		    			if(readCount != null && likeCount != null)
		    				mStoryListener.onModStoryComplete(readCount,likeCount);
	    			}	    			
	    			else
	    			{
	    				if(json.has("reason"))
	    				{
	    					reason = json.getString("reason");
	    				}
	    				// reason stays null when the server sends no "reason"; Log.d refuses a null message.
	    				Log.d(LOG_TAG,String.valueOf(reason));
	    				mStoryListener.onModShotFailure(reason);
	    			}

	    		}
		   	}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}	
	}
	
	 /**
	  * Accepts a null dialog or one already dismissed, so calling it more than once is harmless.
	  */
	 public void closeDialog(ProgressDialog pdialog){
		 if(pdialog != null){
			 if(pdialog.isShowing()){
				 pdialog.dismiss();
			 }
		 }
	 }
}
