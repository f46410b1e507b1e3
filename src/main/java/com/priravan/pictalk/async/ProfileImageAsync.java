package com.priravan.pictalk.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.priravan.pictalk.R;
import com.priravan.pictalk.common.DataConverter;
import com.priravan.pictalk.data.ServerData;
import com.priravan.pictalk.listener.ProfileListener;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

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
import org.json.JSONObject;

/**
 * Uploads profile image files and saves their names on the server. Each task shows a progress
 * dialog before it starts and dismisses it when it finishes.
 */
public class ProfileImageAsync {

	private Context mContext;
	private Activity mActivity;
	private ProfileListener mProfileListener;
	
	/**
	 * Holds only the most recently shown dialog. Tasks started on this object share it.
	 */
	private ProgressDialog pDialog;
	private String mPicUrl;
	private String mPicUrls;
	
	public ProfileImageAsync(ProfileListener listener, Context context, Activity activity)
	{
		mContext = context;
		mActivity = activity;
		mProfileListener = listener;
		mPicUrl = null;
		mPicUrls = null;
	}
			
	
	/**
	 * Arguments are passed in the order id, userkey, ak, pic, pic_s. The tasks read them back by
	 * index 0 to 4, so the order must not change. Here pic and pic_s are local file paths.
	 */
	public void SendFileData(String id,String userkey,String ak, String pic, String pic_s)
	{

		SendFileAsyncTask sfa = new SendFileAsyncTask();
		sfa.execute(id,userkey,ak,pic, pic_s);
	}
	
	/**
	 * Same argument order as SendFileData, but pic and pic_s are sent as plain form values, not
	 * files.
	 */
	public void SaveFileName(String id,String userkey,String ak, String pic, String pic_s)
	{

		SaveImageNameAsyncTask sina = new SaveImageNameAsyncTask();
		sina.execute(id,userkey,ak,pic, pic_s);
	}
	
	 private class SaveImageNameAsyncTask extends AsyncTask<String, Void, JSONObject>
	 {		  
		  @Override
		  protected void onPreExecute() {
		    super.onPreExecute();

		    pDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.progress_sendfile));
		  }

		  @Override
		  protected JSONObject doInBackground(String ...args)
		  {			  
				HttpClient http = ServerData.getNewHttpClient();
				String targetURL = ServerData.getAddPicAddr();
				JSONObject json = null;
				  try
				  {
					  	//Request having a TimeLimit
						HttpParams params = http.getParams();
						// 15 s limits, longer than the 10 s used for the shot and story requests.
						HttpConnectionParams.setConnectionTimeout(params, 15000);
						HttpConnectionParams.setSoTimeout(params, 15000);
						//To Set a post method in HttpComponent
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						if(args[0] != null){
							nameValuePairs.add(new BasicNameValuePair("id",args[0]));
						}
						if(args[1] != null){
							nameValuePairs.add(new BasicNameValuePair("userkey",args[1]));
						}
						if(args[2] != null){
							nameValuePairs.add(new BasicNameValuePair("ak",args[2]));
						}
						if(args[3] != null){
							nameValuePairs.add(new BasicNameValuePair("pic",args[3]));
						}
						if(args[4] != null){
							nameValuePairs.add(new BasicNameValuePair("pic_s",args[4]));
						}

						
						HttpPost httpPost = new HttpPost(targetURL);
						UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
						httpPost.setEntity(entityRequest);
						
						//To Send a request and receive a response
						HttpResponse response = http.execute(httpPost);
						
						//Get a Response Entity
						HttpEntity entity = response.getEntity();
						
						json = DataConverter.parseResponseToJsonObj(entity.getContent());
				  }
				  catch(Exception e)
				  {
					  // onPostExecute also dismisses the dialog, because json is null on this
					  // path.
					  closeDialog(pDialog);
					  e.printStackTrace();
				  } 
			  
			  return json;
		  }

		  @Override
		  protected void onPostExecute(JSONObject json) {
			super.onPostExecute(json);

			try{
				if (json == null){
					closeDialog(pDialog);
					if(mProfileListener != null){
						mProfileListener.onSaveImageNameFailure();
					}
				}
				else{
					
					// A missing "result" throws here. The catch then reports it through the
					// no-argument failure callback.
					String resultInfo = json.getString("result");
					if (resultInfo.equals("success"))		//send
					{	
						
						String filename = null;
						String filename_s = null;
						if(json.has("filename"))
						{
							filename = json.getString("filename");
						}
						if(json.has("filename_s"))
						{
							filename_s = json.getString("filename_s");
						}
						if(mProfileListener != null){
							// Either name may be null when its key is absent; the callback still
							// fires.
							mProfileListener.onSaveImageNameComplete(filename,filename_s);
						}
					}
					else		//failed
					{
						// A missing "reason" throws and ends in the no-argument failure. An empty
						// reason also takes the no-argument callback.
						String reason = json.getString("reason");
						if(!reason.equals(""))
						{
							closeDialog(pDialog);
							if(mProfileListener != null){
								mProfileListener.onSaveImageNameFailure(reason);
							}
						}
						else
						{
							closeDialog(pDialog);
							if(mProfileListener != null){
								mProfileListener.onSaveImageNameFailure();
							}
						}
					}

					// Runs after every branch. closeDialog checks isShowing, so the earlier calls
					// do no harm.
					closeDialog(pDialog);
				}
			}catch(Exception e){
				e.printStackTrace();
				closeDialog(pDialog);
				if(mProfileListener != null){
					mProfileListener.onSaveImageNameFailure();
				}
			}
		  }		
	}
	
	private class SendFileAsyncTask extends AsyncTask<String, Void, JSONObject>
	{		  
		  @Override
		  protected void onPreExecute() {
		    super.onPreExecute();

		    pDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.progress_sendfile));
		  }

		  @Override
		  protected JSONObject doInBackground(String ...args)
		  {			  
				JSONObject json = null;
				try
				{							
					HttpClient http = ServerData.getNewHttpClient();
					String targetURL = ServerData.getUploadProfileAddr();

					HttpParams params = http.getParams();
					HttpConnectionParams.setConnectionTimeout(params, 15000);
					HttpConnectionParams.setSoTimeout(params, 15000);
					HttpPost httpPost = new HttpPost(targetURL);
					 
					// A null boundary lets the library generate one. UTF-8 covers field names and
					// file names.
					MultipartEntity entityRequest = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null,
							Charset.forName("UTF-8"));
					
					// A missing or unreadable file makes the request throw while sending. That
					// yields null json and the no-argument failure.
					if(args[3] != null){
						File imgFile1 = new File(args[3]);
						FileBody imgFileBody1 = new FileBody(imgFile1);
						// Parts are added files first, then ak, userkey and id. Each part is
						// skipped when its argument is null.
						entityRequest.addPart("file[0]", imgFileBody1);
					}
					if(args[4] != null){
						File imgFile2 = new File(args[4]);
						FileBody imgFileBody2 = new FileBody(imgFile2);
						entityRequest.addPart("file[1]", imgFileBody2);
					}
					if(args[2] != null){
						entityRequest.addPart("ak",new StringBody(args[2], Charset.forName("UTF-8")));
					}
					if(args[1] != null){
						entityRequest.addPart("userkey",new StringBody(args[1], Charset.forName("UTF-8")));
					}
					if(args[0] != null){
						entityRequest.addPart("id",new StringBody(args[0], Charset.forName("UTF-8")));
					}
					httpPost.setEntity(entityRequest);
					
					//To Send a request and receive a response
					HttpResponse response = http.execute(httpPost);
					
					//Get a Response Entity
					HttpEntity entity = response.getEntity();
					
					json = DataConverter.parseResponseToJsonObj(entity.getContent());
				}
				catch(Exception e)
				{
					closeDialog(pDialog);
					e.printStackTrace();
				} 
			  
			  return json;
		  }

		  @Override
		  protected void onPostExecute(JSONObject json) {
			super.onPostExecute(json);

			try{
				if (json == null){
					closeDialog(pDialog);
					if(mProfileListener != null){
						mProfileListener.onSendProfileImageFailure();
					}
				}
				else{
					
					String resultInfo = json.getString("result");
					if (resultInfo.equals("success"))		//send
					{	
						
						// Only this response's names count; the small picture's name is absent
						// when only one file was sent.
						mPicUrl = null;
						mPicUrls = null;
						if(json.has("filename"))
						{
							mPicUrl = json.getString("filename");
						}
						if(json.has("filename_s"))
						{
							mPicUrls = json.getString("filename_s");
						}
						if(mPicUrl != null){
							if(mProfileListener != null){
								mProfileListener.onSendProfileImageComplete(mPicUrl,mPicUrls);
							}
						}
						else if(mProfileListener != null){
							mProfileListener.onSendProfileImageFailure();
						}
					}
					else		//failed
					{
						String reason = json.getString("reason");
						if(!reason.equals(""))
						{
							closeDialog(pDialog);
							if(mProfileListener != null){
								mProfileListener.onSendProfileImageFailure(reason);
							}
						}
						else
						{
							closeDialog(pDialog);
							if(mProfileListener != null){
								mProfileListener.onSendProfileImageFailure();
							}
						}
					}

					closeDialog(pDialog);
				}
			}catch(Exception e){
				closeDialog(pDialog);
				e.printStackTrace();
				if(mProfileListener != null){
					mProfileListener.onSendProfileImageFailure();
				}
			}
		  }		
	}

	/**
	 * Null-tolerant, and it only dismisses a dialog that is still showing.
	 */
	public void closeDialog(ProgressDialog pdialog){
		 if(pdialog != null){
			 if(pdialog.isShowing()){
				 pdialog.dismiss();
			 }
		 }
	 }
}
