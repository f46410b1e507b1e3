package com.priravan.pictalk.async;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.priravan.pictalk.R;
import com.priravan.pictalk.common.DataConverter;
import com.priravan.pictalk.common.PhoneInformation;
import com.priravan.pictalk.data.GlobalData;
import com.priravan.pictalk.data.SendFriendsData;
import com.priravan.pictalk.data.ServerData;
import com.priravan.pictalk.listener.ShotListener;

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
 * Sends one item in up to two steps: a multipart upload of the media files, then a form post that
 * registers the shot using the file names the server returned. The toast path runs both steps. The
 * other path runs only the second.
 */
public class SendFileAsync {
	
	private Context 		mContext;
	private Activity 		mActivity;
	private ProgressDialog 	pDialog;
	private ShotListener	mShotListener;
	private GlobalData		globalData;
	private int				retryCount;

	private SendFriendsData	mSendFriendsData;
	
	
	
	/**************************************************************
	 * 
	 *     Constructor section
	 * 
	  **************************************************************/
	public SendFileAsync(ShotListener shotListener, Context context, Activity activity, SendFriendsData sendFriendsData) {
		this.mContext = context;
		this.mActivity = activity;

		this.mSendFriendsData = sendFriendsData;
		this.mShotListener = shotListener;
		retryCount = 0;
		
		globalData = (GlobalData) mActivity.getApplication();
	}
	
	
	/**************************************************************
	 * 
	 *     Create MultiPartEntity to send file
	 * 
	  **************************************************************/
	public void SendFileData() {
		// Starting a new send resets the count so its first failure can show the resend dialog.
		retryCount = 0;
		
		if(mSendFriendsData != null) {
			
			// If it is message, send file first.
			if(mSendFriendsData.isbToast() == true) {
				// Message sends upload the files first. The shot step is started from that task's
				// onPostExecute.
				SendFileAsyncTask sfa = new SendFileAsyncTask();
				sfa.execute();
			}
			// If it is ArtTalk Shot, send entity first.
			else {
				// Dummy else Object Url for image
				mSendFriendsData.setSendObjectUrl("demo_image.jpg");
				// This path skips the upload and registers the shot with the fixed object name set
				// above.
				SendShotAsyncTask ssat = new SendShotAsyncTask();
				ssat.execute();
			}
		}
	}
	
	
	
	/**************************************************************
	 * 
	 *     Send File to ArtTalk Shot
	 * 
	  **************************************************************/
	private class SendFileAsyncTask extends AsyncTask<String, Void, JSONObject> {
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
			// Each upload attempt, including one started from the resend dialog, resets the count.
			// A failure after a confirmed retry can therefore show the dialog again.
			retryCount = 0;
        }
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject         jsonObject = null;
		
			try{
				HttpClient            http = null;
				HttpPost         httpPost = null;
	            HttpResponse     response = null;
	            HttpEntity       entity   = null;
	            HttpParams        m_httpParams;
	            
	            http = ServerData.getNewHttpClient();
				String     targetURL = ServerData.getUploadAddr();
				
			
		        //get params object from httpclient
	            m_httpParams = http.getParams();

	            //set connection timeout at 50 sec
	            //means if no connection in 50 secs, stop trying
	            HttpConnectionParams.setConnectionTimeout(m_httpParams, 50000);

	            //set Socket timeout at 50 sec
	            HttpConnectionParams.setSoTimeout(m_httpParams, 50000);
	            
				httpPost = new HttpPost(targetURL);
				
				// A null boundary lets the library generate one. UTF-8 applies to the part
				// headers, such as file names.
				MultipartEntity entityRequest = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
				
				if(mSendFriendsData != null) {

					// Setting image 
					if(mSendFriendsData.getFilePath() != null) {
						File imgFile1 = new File(mSendFriendsData.getFilePath());
						FileBody imgFileBody1 = new FileBody(imgFile1);
						// The image always goes in file[0]. file[1] holds the sound file, or the
						// video when isbVideo is true. file[2] is only ever the video thumbnail. A
						// null path leaves that slot empty.
						entityRequest.addPart("file[0]", imgFileBody1);
					}
					
					
					// Setting voice
					if(mSendFriendsData.isbVideo() == false) {
						if(mSendFriendsData.getSoundFilePath() != null) {
							File soundFile1 = new File(mSendFriendsData.getSoundFilePath());
							FileBody soundFileBody1 = new FileBody(soundFile1);
							entityRequest.addPart("file[1]", soundFileBody1);
						}
					}
					
					// Setting video
					else {
						if(mSendFriendsData.getVideoPath() != null) {
							File videoFile1 = new File(mSendFriendsData.getVideoPath());
							FileBody videoFileBody1 = new FileBody(videoFile1);
							entityRequest.addPart("file[1]", videoFileBody1);
						}
						
						if(mSendFriendsData.getThumbFilePath() != null) {
							File videoThumb = new File(mSendFriendsData.getThumbFilePath());
							FileBody videoThumbBody1 = new FileBody(videoThumb);
							entityRequest.addPart("file[2]", videoThumbBody1);
						}
					}
				}
				
				if (mSendFriendsData.getAk() != null)
					entityRequest.addPart("ak", new StringBody(mSendFriendsData.getAk(), Charset.forName("UTF-8")));
				
				if (mSendFriendsData.getUserKey() != null)
					entityRequest.addPart("userkey", new StringBody(mSendFriendsData.getUserKey(), Charset.forName("UTF-8")));
				
				if (mSendFriendsData.getUserNo() != null)
					entityRequest.addPart("id", new StringBody(mSendFriendsData.getUserNo(), Charset.forName("UTF-8")));
				
				if (mSendFriendsData.getShotCode() != null)
					entityRequest.addPart("shotcode", new StringBody(mSendFriendsData.getShotCode(), Charset.forName("UTF-8")));
				
				// Sound and video flags are always sent as "1" or "0". The string fields around
				// them are sent only when non-null.
				if(mSendFriendsData.isbSound() == true)
					entityRequest.addPart("sound", new StringBody("1" , Charset.forName("UTF-8")));
				else
					entityRequest.addPart("sound", new StringBody("0" , Charset.forName("UTF-8")));
				
				if(mSendFriendsData.isbVideo() == true)
					entityRequest.addPart("video", new StringBody("1" , Charset.forName("UTF-8")));
				else
					entityRequest.addPart("video", new StringBody("0" , Charset.forName("UTF-8")));
				
				if(mSendFriendsData.getSecond() != null)
					entityRequest.addPart("showtime", new StringBody(mSendFriendsData.getSecond() , Charset.forName("UTF-8")));
				
				if(mSendFriendsData.isbWeb() == true) {
					entityRequest.addPart("web", new StringBody("1" , Charset.forName("UTF-8")));
					// getWebCount must be non-null whenever isbWeb is true. Otherwise toString
					// throws, the exception is caught, and the attempt ends as a null result.
					Integer webCount = mSendFriendsData.getWebCount();
					entityRequest.addPart("fc", new StringBody(webCount.toString() , Charset.forName("UTF-8")));
				}

				// Sending information
				httpPost.setEntity(entityRequest);
				
				// Processing Response
				response = http.execute(httpPost);
				entity   = response.getEntity();
				jsonObject = DataConverter.parseResponseToJsonObj(entity.getContent());
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			
			return jsonObject;
		}
		
		@Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            
			try {
				if(jsonObject == null) ReSendMessageDialog();
				
				String result = jsonObject.getString("result");
				
				if(result == null || result.equals("success") == false) {
					ReSendMessageDialog();
				}
				else {
					// Missing keys leave the previous values unchanged, so stale names from an
					// earlier send of this object can carry over.
					if(jsonObject.has("filename")) {
						mSendFriendsData.setSendObjectUrl(jsonObject.getString("filename"));
					}
					if(jsonObject.has("soundfilename")) {
						mSendFriendsData.setSendSoundUrl(jsonObject.getString("soundfilename"));
					}
					if(jsonObject.has("videofilename")) {
						mSendFriendsData.setSendVideoUrl(jsonObject.getString("videofilename"));
					}
					if(jsonObject.has("videothumbnail")) {
						mSendFriendsData.setSendThumbUrl(jsonObject.getString("videothumbnail"));
					}
					if(jsonObject.has("weburl")) {
						JSONArray ja = jsonObject.getJSONArray("weburl");
						
						if(ja != null) {
							// The list is refilled with this upload's URLs, in the order the server
							// sent them, so a resent item does not carry an earlier upload's URLs.
							if(mSendFriendsData.getWebViewUrlList() != null)
								mSendFriendsData.getWebViewUrlList().clear();
							for(int j = 0; j<ja.length(); j++) {
								// Web Url add.
								if(mSendFriendsData.getWebViewUrlList() != null && ja.getString(j) != null)
									mSendFriendsData.getWebViewUrlList().add(ja.getString(j));
							}
						}
					}
					
					// The shot step starts only after a successful upload, so the server file
					// names set above are in place when it builds its form.
					SendShotAsyncTask ssat = new SendShotAsyncTask();
					ssat.execute();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				ReSendMessageDialog();
			}
        }
    }  // end SendFileAsyncTask
	
	
	
	/**************************************************************
	 * 
	 *     Send ArtTalk Shot information
	 * 
	  **************************************************************/
	private class SendShotAsyncTask extends AsyncTask<String, Void, JSONObject> {
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

		@Override
		protected JSONObject doInBackground(String... params) {
            HttpClient            http = null;
            HttpResponse     response = null;
            HttpEntity       entity   = null;
            HttpParams        m_httpParams;
            HttpPost 		  httpPost = null;
            ArrayList<NameValuePair> nameValuePairs = null;
            JSONObject 		 jsonObject = null;

            http = ServerData.getNewHttpClient();
			// The shot post carries only form fields, so it uses 30 s timeouts instead of the 50 s
			// used for the file upload.
			String     targetURL = ServerData.getAddShotAddr();
			
			
			try{

		        //get params object from httpclient
	            m_httpParams = http.getParams();

	            //set connection timeout at 30 sec
	            //means if no connection in 30 secs, stop trying
	            HttpConnectionParams.setConnectionTimeout(m_httpParams, 30000);

	            //set Socket timeout at 30 sec
	            HttpConnectionParams.setSoTimeout(m_httpParams, 30000);
	            
				nameValuePairs = new ArrayList<NameValuePair>();
				if(mSendFriendsData != null) {

					// UserNo added
					if(mSendFriendsData.getUserNo() != null) {
						String userNo = mSendFriendsData.getUserNo(); 
						nameValuePairs.add(new BasicNameValuePair("userno", userNo));
					}
					
					// UserKey added
					if(mSendFriendsData.getUserKey() != null) {
						String userKey = mSendFriendsData.getUserKey(); 
						nameValuePairs.add(new BasicNameValuePair("userkey", userKey));
					}
					
					// FileType added
					if(mSendFriendsData.getFileType() != null) {
						String fileType = mSendFriendsData.getFileType();
						nameValuePairs.add(new BasicNameValuePair("filetype", fileType));
					}
					
					// File name added
					if(mSendFriendsData.getSendObjectUrl() != null) {
						String sendObjectUrl = mSendFriendsData.getSendObjectUrl();
						nameValuePairs.add(new BasicNameValuePair("filename", sendObjectUrl));
					}
					
					// Sound name added
					if(mSendFriendsData.isbSound() == true && mSendFriendsData.getSendSoundUrl() != null) {
						String sendSoundUrl = mSendFriendsData.getSendSoundUrl();
						nameValuePairs.add(new BasicNameValuePair("soundfilename", sendSoundUrl));
					}
					
					// Video filename added
					if(mSendFriendsData.isbVideo() == true && mSendFriendsData.getSendVideoUrl() != null) {
						String sendVideoUrl = mSendFriendsData.getSendVideoUrl();
						nameValuePairs.add(new BasicNameValuePair("videofilename", sendVideoUrl));
					}
					
					// Video thumbnail filename added
					if(mSendFriendsData.isbVideo() == true && mSendFriendsData.getSendThumbUrl() != null) {
						String sendThumbUrl = mSendFriendsData.getSendThumbUrl();
						nameValuePairs.add(new BasicNameValuePair("videothumbnail", sendThumbUrl));
					}
					
					if(mSendFriendsData.getShotCode() != null) {
						String shotCode = mSendFriendsData.getShotCode();
						nameValuePairs.add(new BasicNameValuePair("shotcode", shotCode));
					}
					
					//  Show Time Added
					if(mSendFriendsData.getSecond() != null) {
						String showTime = mSendFriendsData.getSecond();
						nameValuePairs.add(new BasicNameValuePair("show", showTime));
					}
					
					// Reseve Delete Set
					if(mSendFriendsData.getPicDel() != null) {
						String reseveDelete = mSendFriendsData.getPicDel();
						nameValuePairs.add(new BasicNameValuePair("picdel", reseveDelete));
					}
					
					// Time out Set
					if(mSendFriendsData.getTimeout() != null) {
						String timeOut = mSendFriendsData.getTimeout();
						nameValuePairs.add(new BasicNameValuePair("tt", timeOut));
					}
					
					// Story
					if(mSendFriendsData.isbStory() == true) {
						nameValuePairs.add(new BasicNameValuePair("story", "1"));
					} else {
						nameValuePairs.add(new BasicNameValuePair("story", "0"));
					}
					
					// Web
					if(mSendFriendsData.isbWeb() == true) {
						nameValuePairs.add(new BasicNameValuePair("web", "1"));
					} else {
						nameValuePairs.add(new BasicNameValuePair("web", "0"));
					}
					
					// Add friends list
					if(mSendFriendsData.getFriendsId() != null) {
						String []flist = mSendFriendsData.getFriendsId();
						String   friends_list = null;
						
						// Friend ids are joined with "_". For example, {"12","34","56"} becomes
						// "12_34_56". An empty array leaves the value null, so flist is not sent.
						for(int i = 0; i<flist.length; i++) {
							if(i == 0)
								friends_list = flist[i];
							else
								friends_list = friends_list + "_" + flist[i];
						}
						
						if(friends_list != null)
							nameValuePairs.add(new BasicNameValuePair("flist", friends_list));
					}
					
					// 追加情報
					if(mSendFriendsData.getAk() != null) {
						nameValuePairs.add(new BasicNameValuePair("ak", mSendFriendsData.getAk()));
					}
					if(mSendFriendsData.getUserNick() != null) {
						nameValuePairs.add(new BasicNameValuePair("nick", mSendFriendsData.getUserNick()));
					}
					if(mSendFriendsData.getCreated() != null) {
						nameValuePairs.add(new BasicNameValuePair("created", mSendFriendsData.getCreated()));
					}
				}
				
				httpPost = new HttpPost(targetURL);
				// The form is sent URL-encoded as UTF-8, so nicknames and other non-ASCII values
				// reach the server intact.
				UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
				
				// Sending information
				httpPost.setEntity(entityRequest);
				
				// Processing Response
				response = http.execute(httpPost);
				entity   = response.getEntity();
				jsonObject = DataConverter.parseResponseToJsonObj(entity.getContent());
			}
			catch(Exception e) { e.printStackTrace(); }
			
			return jsonObject;
		}
		
		@Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            
			try {
				String result = null;
				String reason = null;
				
				if(jsonObject == null) ReSendMessageDialog();
				
				if(jsonObject.has("result"))
					result = jsonObject.getString("result");
				
				if(jsonObject.has("reason"))
					reason = jsonObject.getString("reason");
				
				if(result == null || result.equals("success") == false) {
					ReSendMessageDialog();
					if(reason != null && reason.equals("1000")) {
					}
					if(mShotListener != null) {
						if(reason != null) mShotListener.onShotFailure(reason); else mShotListener.onShotFailure();
					}
				}
				else {
					if(jsonObject.has("totalcount"))
						jsonObject.getString("totalcount");
					if(jsonObject.has("created"))
						jsonObject.getString("created");
					
					String MSG = null;
					
					if(mSendFriendsData.isbStory()) {
						MSG = mContext.getString(R.string.send_story_message_success);
					} else
						MSG = mContext.getString(R.string.friends_send_complete);
					
					// 送信完了した画像・動画・音声ファイル等を削除
					if(mSendFriendsData.getFilePath() != null) {
						File imgFile = new File(mSendFriendsData.getFilePath());
						if(imgFile != null && imgFile.exists() == true) {
							imgFile.delete();
						}
					}
					if(mSendFriendsData.getSoundFilePath() != null) {
						File soundFile = new File(mSendFriendsData.getSoundFilePath());
						if(soundFile != null && soundFile.exists() == true) {
							soundFile.delete();
						}
					}
					if(mSendFriendsData.getVideoPath() != null) {
						File videoFile = new File(mSendFriendsData.getVideoPath());
						if(videoFile != null && videoFile.exists() == true) {
							videoFile.delete();
						}
					}
					if(mSendFriendsData.getThumbFilePath() != null) {
						File thumbFile = new File(mSendFriendsData.getThumbFilePath());
						if(thumbFile != null && thumbFile.exists() == true) {
							thumbFile.delete();
						}
					}
					
					
					// The completion toast is shown only for sends that took the message path.
					if(mSendFriendsData.isbToast() == true) {
						Toast.makeText(mContext, MSG , Toast.LENGTH_LONG).show();
					}
					
					// web URL設定である場合
					if(mSendFriendsData.isbWeb() == true && mSendFriendsData.getWebViewUrlList() != null && mSendFriendsData.getWebFriendsPhoneList() != null) {
						// URL i is texted to phone i, so the phone list must be in the same order
						// as the URLs and at least as long. Any exception in this block is caught
						// and shows the resend dialog.
						for(int i = 0; i < mSendFriendsData.getWebViewUrlList().size(); i++) {
							String url = mSendFriendsData.getWebViewUrlList().get(i);
							String phoneNum = mSendFriendsData.getWebFriendsPhoneList().get(i);
							String sms = url + " " + mContext.getString(R.string.send_sms_value);
							PhoneInformation.sendSMS(phoneNum, sms);
						}
					}
					
					// Marks the log data for reload after a successful send.
					if(globalData != null)
						globalData.setgReloadLogsData(true);
					if(mShotListener != null)
						mShotListener.onShotComplete();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				ReSendMessageDialog();
			}
        }
	} // end SendShotAsyncTask
	
	
	/**************************************************************
	 * 
	 *     Others AsyncTask & Dialog
	 * 
	  **************************************************************/
	private void ReSendMessageDialog() {
		// Only the first failure since the last reset shows the resend dialog. Later failures just
		// raise the count, so one failure reported twice still gives one dialog. Confirm always
		// restarts from the file upload, even when the shot step failed or the item came from the
		// path that never uploads. Cancel does nothing.
		if(retryCount == 0) {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					SendFileAsyncTask sfa = new SendFileAsyncTask();
					sfa.execute();
				}
			};

			DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			};
			// The dialog is built on globalData.getmPaintContext(), not mContext. That context
			// must belong to a window that is still showing, or show() fails.
			new AlertDialog.Builder(globalData.getmPaintContext()).setMessage(R.string.error_FailedSendMessage_re).setPositiveButton(globalData.getmPaintContext().getString(R.string.default_Confirm),listener).setNegativeButton(globalData.getmPaintContext().getString(R.string.default_Cancel), cancelListener).show();
		}
		retryCount++;
	}
	
	// Dialog close
	public void closeDialog(ProgressDialog dialog) {
		// Does nothing for a null dialog or one that is already hidden, so it can be called more
		// than once.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
	
	
	
	
	/**************************************************************
	 * 
	 *     Getter & Setter section
	 * 
	  **************************************************************/
	public SendFriendsData getmSendFriendsData() {
		return mSendFriendsData;
	}

	public void setmSendFriendsData(SendFriendsData mSendFriendsData) {
		this.mSendFriendsData = mSendFriendsData;
	}
}
