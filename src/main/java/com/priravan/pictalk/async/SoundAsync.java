package com.priravan.pictalk.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.priravan.pictalk.common.DataConverter;
import com.priravan.pictalk.data.GlobalData;
import com.priravan.pictalk.data.ServerData;
import com.priravan.pictalk.data.SoundGroup;
import com.priravan.pictalk.data.SoundList;
import com.priravan.pictalk.listener.SoundListener;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs the sound requests off the main thread: fetching groups, fetching one group's list, and
 * uploading one sound. Results are stored in GlobalData, and the listener is told from
 * onPostExecute on the main thread.
 */
public class SoundAsync {
	private static final String LOG_TAG = "SoundAsync";

	private Context mContext;
	private Activity mActivity;

	private ProgressDialog pDialog;

	private SoundListener soundListener;
	private GlobalData globalData;

	private SoundList mSoundList;

	private String userNo, userKey, authKey;
	
	/**
	 * With this constructor, globalData and soundListener stay null. Fetched results are then
	 * neither stored nor reported; only the request itself runs.
	 */
	public SoundAsync(Context context){
		mContext = context;
	}
	
	/**
	 * The activity's Application must be a GlobalData, or the cast throws here.
	 */
	public SoundAsync(Context context, Activity activity, SoundListener soundListener){
		mContext = context;
		mActivity = activity;
		this.soundListener = soundListener;
		globalData = (GlobalData) mActivity.getApplication();
	}
	
	/**
	 * If any argument is null, nothing is started and no listener method is ever called.
	 */
	public void getSoundGroup(String userNo, String userKey, String authKey){
		if(userNo != null && userKey != null && authKey != null){
			SoundGroupAsync sga = new SoundGroupAsync();
			sga.execute(userNo, userKey, authKey);
		}
	}
	
	public void getSoundList(String userNo, String userKey, String authKey, String groupNo){
		if(userNo != null && userKey != null && authKey != null && groupNo != null){
			SoundListAsync sla = new SoundListAsync();
			sla.execute(userNo, userKey, authKey, groupNo);
		}
	}
	
	/**
	 * The values are kept in fields because the upload task reads them when it runs, not when it
	 * is queued. A second call on the same instance before the first upload runs replaces what
	 * that upload and its follow-up registration send.
	 */
	public void SendSoundData(String userNo, String userKey, String authKey, SoundList soundList){
		if(userNo != null && userKey != null && authKey != null && soundList != null){
			mSoundList = soundList;
			this.userNo = userNo;
			this.userKey = userKey;
			this.authKey = authKey;
			SendDataFileAsyncTask sdf = new SendDataFileAsyncTask();
			sdf.execute();
		}
	}
	
	public class SoundGroupAsync extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String id = params[0];
				String userkey = params[1];
				String ak = params[2];
				
				// The request method returns null on any failure, so getEntity then throws. The
				// catch turns that into a null result.
				HttpResponse postResponse = GetSoundGroupRequest(id, userkey, ak);
				HttpEntity entityResponse = postResponse.getEntity();
				json = DataConverter.parseResponseToJsonObj(entityResponse.getContent());
			} catch (Exception e) {
	        	e.printStackTrace();
	        }
			return json;
		}
		
		@Override
		protected void onPostExecute(JSONObject json) {
			super.onPostExecute(json);
			try {
				if (json != null) {
					// A "success" reply without "sound_group" leaves the stored groups unchanged
					// but still notifies the listener.
					if(json.has("result") && json.getString("result").equals("success") ){
						if(json.has("sound_group")){
							ArrayList<SoundGroup> sgg = new ArrayList<SoundGroup>();
							JSONArray jsonArray = json.getJSONArray("sound_group");
							// One malformed element throws out of the loop, so nothing is stored
							// and the listener is not called.
							for(int i = 0; i < jsonArray.length(); i++){
								JSONObject jo = jsonArray.getJSONObject(i);
								SoundGroup data = new SoundGroup(jo);
								sgg.add(data);
							}
							if(globalData != null)
								globalData.setgSoundGroupData(sgg);
						}
					}
					// The listener is called for any non-null reply, including non-success ones,
					// so it cannot tell success from failure. A null reply calls nothing.
					if(soundListener != null)
						soundListener.onGetSoundGroupComplete();
				}else{
					Log.d(LOG_TAG, "json is null");
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	public class SoundListAsync extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String id = params[0];
				String userkey = params[1];
				String ak = params[2];
				String sg = params[3];
				
				HttpResponse postResponse = GetSoundListRequest(id, userkey, ak, sg);
				HttpEntity entityResponse = postResponse.getEntity();
				json = DataConverter.parseResponseToJsonObj(entityResponse.getContent());
			} catch (Exception e) {
	        	e.printStackTrace();
	        }
			return json;
		}
		
		@Override
		protected void onPostExecute(JSONObject json) {
			super.onPostExecute(json);
			try {
				if (json != null) {
					// Same rules as the group reply: a failed or list-less reply still reaches
					// onGetSoundListComplete below, and a malformed element skips both the store
					// and the call.
					if(json.has("result") && json.getString("result").equals("success") ){
						if(json.has("sound_list")){
							ArrayList<SoundList> sgg = new ArrayList<SoundList>();
							JSONArray jsonArray = json.getJSONArray("sound_list");
							for(int i = 0; i < jsonArray.length(); i++){
								JSONObject jo = jsonArray.getJSONObject(i);
								SoundList data = new SoundList(jo);
								sgg.add(data);
							}
							if(globalData != null)
								globalData.setgSoundListData(sgg);
						}
					}
					if(soundListener != null)
						soundListener.onGetSoundListComplete();
				}else{
					Log.d(LOG_TAG, "json is null");
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	

	/**
	 * First half of the upload. It sends the file and fields as multipart and, on success, starts
	 * SoundDataAsync to register the returned file name. Only that second task calls the listener.
	 */
	private class SendDataFileAsyncTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		
		@Override
		protected JSONObject doInBackground(String... args) {
			JSONObject json = null;
			try {
				HttpClient http = ServerData.getNewHttpClient();
				String targetURL = ServerData.getUploadSoundAddr();

				HttpParams params = http.getParams();
				// The upload allows 50 s to connect and 50 s per read, against 30 s in the form
				// requests below.
				HttpConnectionParams.setConnectionTimeout(params, 50000);
				HttpConnectionParams.setSoTimeout(params, 50000);

				HttpPost httpPost = new HttpPost(targetURL);
				// Browser-compatible mode with a UTF-8 charset, so the text parts and the file
				// name go out as UTF-8.
				MultipartEntity entityRequest = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
				
					File dataFile = null;
					FileBody dataFileBody;
					// Without a data file path, the request still goes out with the text fields
					// only.
					if(mSoundList != null && mSoundList.getDataFileFullPath() != null){
						dataFile = new File(mSoundList.getDataFileFullPath());
						dataFileBody = new FileBody(dataFile);
						entityRequest.addPart("file[0]", dataFileBody);
					}
					if(authKey != null)
						entityRequest.addPart("ak", new StringBody(authKey, Charset.forName("UTF-8")));
					if(userKey != null)
						entityRequest.addPart("userkey", new StringBody(userKey, Charset.forName("UTF-8")));
					if(userNo != null)
						entityRequest.addPart("id", new StringBody(userNo, Charset.forName("UTF-8")));
					// mSoundList is non-null here because SendSoundData only starts this task with
					// a non-null list.
					if(mSoundList.getId() != null)
						entityRequest.addPart("sound_id", new StringBody(mSoundList.getId(), Charset.forName("UTF-8")));
					if(mSoundList.getGroupNo() != null)
						entityRequest.addPart("group_no", new StringBody(mSoundList.getGroupNo(), Charset.forName("UTF-8")));
					if(mSoundList.getTitle() != null)
						entityRequest.addPart("title", new StringBody(mSoundList.getTitle(), Charset.forName("UTF-8")));
			
					httpPost.setEntity(entityRequest);
					HttpResponse postResponse = http.execute(httpPost);
					
					HttpEntity entityResponse = postResponse.getEntity();
					
					json = DataConverter.parseResponseToJsonObj(entityResponse.getContent());

			} catch (Exception e) {
	        	e.printStackTrace();
	        }
			return json;
		}
		
		@Override
		protected void onPostExecute(JSONObject json) {
			super.onPostExecute(json);
			try {
				// A null reply, or one without "result", throws into the catch, so a failed upload
				// ends the chain with no listener call.
				if (json.getString("result").equals("success")) {
					if(mSoundList != null)
						mSoundList.setDataUrl(json.getString("filename"));
					// register the uploaded file with the server
					SoundDataAsync sda = new SoundDataAsync();
					sda.execute(userNo, userKey, authKey, mSoundList.getId(), mSoundList.getGroupNo(), mSoundList.getDataUrl());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public class SoundDataAsync extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = null;
			try {
				String id = params[0];
				String userkey = params[1];
				String ak = params[2];
				String soundid = params[3];
				String groupno = params[4];
				String dataurl = params[5];
				
				HttpResponse postResponse = GetSoundDataRequest(id, userkey, ak, soundid, groupno, dataurl);
				HttpEntity entityResponse = postResponse.getEntity();
				json = DataConverter.parseResponseToJsonObj(entityResponse.getContent());
			} catch (Exception e) {
	        	e.printStackTrace();
	        }
			return json;
		}
		
		@Override
		protected void onPostExecute(JSONObject json) {
			super.onPostExecute(json);
			try {
				// Unlike the fetch tasks, a null reply here calls neither listener method.
				if (json == null) {
					Log.d(LOG_TAG, "json is null");
					
				}else{
					// Any reply that is not "success", including one without "result", is reported
					// as sendSoundDataFailure.
					if(json.has("result") && json.getString("result").equals("success") ){
						if(soundListener != null)
							soundListener.sendSoundDataComplete();
					}else{
						if(soundListener != null)
							soundListener.sendSoundDataFailure();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns null if building or executing the request throws, and the callers must expect that.
	 * Null arguments are left out of the form rather than sent empty.
	 */
	public HttpResponse GetSoundGroupRequest(String userNo, String userKey, String authKey) {

		HttpClient http = ServerData.getNewHttpClient();
		String targetURL = ServerData.getSoundGroupAddr();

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
			HttpConnectionParams.setConnectionTimeout(params, 30000);
			HttpConnectionParams.setSoTimeout(params, 30000);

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
	
	public HttpResponse GetSoundListRequest(String userNo, String userKey, String authKey, String groupNo) {

		HttpClient http = ServerData.getNewHttpClient();
		String targetURL = ServerData.getSoundListAddr();

		HttpResponse response = null;
		try {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			if(userNo != null)
				nameValuePairs.add(new BasicNameValuePair("id",userNo));
			if(userKey != null)
				nameValuePairs.add(new BasicNameValuePair("userkey", userKey));
			if(authKey != null)
				nameValuePairs.add(new BasicNameValuePair("ak", authKey));
			// The group number goes out under "sg" for this endpoint.
			if(groupNo != null)
				nameValuePairs.add(new BasicNameValuePair("sg", groupNo));
			
			HttpParams params = http.getParams();
			HttpConnectionParams.setConnectionTimeout(params, 30000);
			HttpConnectionParams.setSoTimeout(params, 30000);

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
	 * dataurl is the file name returned by the upload step.
	 */
	public HttpResponse GetSoundDataRequest(String userNo, String userKey, String authKey, String soundId, String groupNo, String dataurl) {

		HttpClient http = ServerData.getNewHttpClient();
		String targetURL = ServerData.getSoundDataAddr();

		HttpResponse response = null;
		try {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			if(userNo != null)
				nameValuePairs.add(new BasicNameValuePair("id",userNo));
			if(userKey != null)
				nameValuePairs.add(new BasicNameValuePair("userkey", userKey));
			if(authKey != null)
				nameValuePairs.add(new BasicNameValuePair("ak", authKey));
			if(dataurl != null)
				nameValuePairs.add(new BasicNameValuePair("dataurl", dataurl));
			if(soundId != null)
				nameValuePairs.add(new BasicNameValuePair("soundid", soundId));
			if(groupNo != null)
				nameValuePairs.add(new BasicNameValuePair("groupno", groupNo));

			HttpParams params = http.getParams();
			HttpConnectionParams.setConnectionTimeout(params, 30000);
			HttpConnectionParams.setSoTimeout(params, 30000);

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
}
