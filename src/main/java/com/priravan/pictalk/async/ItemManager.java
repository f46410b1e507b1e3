package com.priravan.pictalk.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.priravan.pictalk.R;
import com.priravan.pictalk.common.DataConverter;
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
 * Fetches and updates one user's item record on the server through background tasks, and keeps the
 * last fetched values in its fields for callers to read.
 */
public class ItemManager {
	public GetItemAsyncTask getItemAsyncTask;

	private final String LOG_TAG = "ItemManager";
	private String retString;
	private boolean bEnd;
	
	private Context mContext;
    
	private String w16;
	private String w16date;
	private String gamecount;
	private String gamecountdate;
	private String memo;
	private String memodate;
	private String playcount;
	private String playcountdate;
	private String updated;
	
    private ProgressDialog pDialog_item;
    // user index in DB
    private String mUserRedisIndex;
 
    public boolean isbEnd() {
		return bEnd;
	}



	public void setbEnd(boolean bEnd) {
		this.bEnd = bEnd;
	}
	
	public String getmUserRedisIndex() {
		return mUserRedisIndex;
	}
	
	public void setmUserRedisIndex(String userRedisIndex) {
		mUserRedisIndex = userRedisIndex;
	}

	public String getRetString() {
		return retString;
	}

	public void setRetString(String retString) {
		this.retString = retString;
	}



	public String getW16() {
		return w16;
	}



	public void setW16(String w16) {
		this.w16 = w16;
	}



	public String getW16date() {
		return w16date;
	}



	public void setW16date(String w16date) {
		this.w16date = w16date;
	}



	public String getGamecount() {
		return gamecount;
	}



	public void setGamecount(String gamecount) {
		this.gamecount = gamecount;
	}



	public String getGamecountdate() {
		return gamecountdate;
	}



	public void setGamecountdate(String gamecountdate) {
		this.gamecountdate = gamecountdate;
	}



	public String getMemo() {
		return memo;
	}



	public void setMemo(String memo) {
		this.memo = memo;
	}



	public String getMemodate() {
		return memodate;
	}



	public void setMemodate(String memodate) {
		this.memodate = memodate;
	}



	public String getPlaycount() {
		return playcount;
	}



	public void setPlaycount(String playcount) {
		this.playcount = playcount;
	}



	public String getPlaycountdate() {
		return playcountdate;
	}



	public void setPlaycountdate(String playcountdate) {
		this.playcountdate = playcountdate;
	}



	public String getUpdated() {
		return updated;
	}



	public void setUpdated(String updated) {
		this.updated = updated;
	}



	/**
	 * userIndex is what an incoming item's "userid" must equal before any item field is stored.
	 */
	public ItemManager(String userIndex, Context context) {
        this.mUserRedisIndex = userIndex;
        this.mContext = context;
    }
	
 	/**
 	 * Each call builds a new task because an AsyncTask can only be executed once. Arguments are
 	 * passed on as id, db_index and ak.
 	 */
 	public void RefreshItem ( String myIndex, String dbIndex, String myAk) {
		GetItemAsyncTask getItemAsyncTask = new GetItemAsyncTask();
		getItemAsyncTask.execute(myIndex, dbIndex, myAk);

	}
	
	/**
	 * Null-safe and harmless to repeat, so failure paths in the background and on the UI thread
	 * can both call it for the same dialog.
	 */
	public void closeDialog(ProgressDialog pDialog) {
	      if (pDialog != null && pDialog.isShowing()) {
	            pDialog.dismiss();
	         }		
	}
	
    /**
     * AsyncTask subClass or inner Class
     * doInBackground() 안에서 network connecting, Bitmap Processing
     * onPreExcute() : 초기 변수설정, ProgressDialog Show 등 UI 관련 설정.
     * onPostExcute() : Loaded Data -> UI Setting
     * */

					
    /**
     *  접속
     * */
	public class GetItemAsyncTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
            
			// The dialog reference is a field shared by both task types. A task started while
			// another is running replaces the reference the earlier one would close, so run one
			// task at a time.
			pDialog_item = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.progress_getItem));

		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			
			JSONObject jsonObjResult = null;
            
			HttpClient http = ServerData.getNewHttpClient();
			String sURL = ServerData.getItemAddr();
			
			try {
				// Add your data
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                String uid = params[0];
				String db_index = params[1];
				String ak = params[2];
				
				// A null argument leaves its key out of the form rather than sending it empty.
				if(uid != null) nameValuePairs.add(new BasicNameValuePair("id", uid) );
				Log.d("Login", "getId : " + uid );
				if(db_index != null) nameValuePairs.add(new BasicNameValuePair("db_index", db_index) );
				if(ak != null) nameValuePairs.add(new BasicNameValuePair("ak", ak) );
				
				// Timeout Setting
		         HttpParams httpParams = http.getParams();
		         // Both the connect and the read timeouts are 10000 ms, 10 s each.
		         HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		         HttpConnectionParams.setSoTimeout(httpParams, 10000);
				
				HttpPost httpPost = new HttpPost(sURL);
				UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(nameValuePairs,"UTF-8");
				httpPost.setEntity(entityRequest);

				HttpResponse responsePOST = http.execute(httpPost);
				HttpEntity resEntity = responsePOST.getEntity();
				
				try {
					
					// A null parse result ends the task with null, which onPostExecute reports as
					// a parsing failure.
					jsonObjResult = DataConverter.parseResponseToJsonObj(resEntity.getContent());
					if(jsonObjResult == null) {
						Log.e(LOG_TAG, "getitem result json is null");
						closeDialog(pDialog_item);
						return null;
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
					Toast.makeText(mContext, mContext.getResources().getString(R.string.error_NoServerResponse)
							+e.getMessage(), Toast.LENGTH_LONG).show();
					closeDialog(pDialog_item);
					return null;
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(mContext, mContext.getResources().getString(R.string.error_NoServerResponse)
							+e.getMessage(), Toast.LENGTH_LONG).show();
					closeDialog(pDialog_item);
					return null;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				closeDialog(pDialog_item);
				return null;
			}
			
			return jsonObjResult;
		}
		@Override
		protected void onPostExecute(JSONObject jsonObjResult) {
			
			// Every failure in doInBackground arrives here as null, including network errors. In
			// that case this toast follows any toast already shown there.
			if ( jsonObjResult == null ) {
				try {
					Log.e(LOG_TAG, "getitem result json is null");
					Toast.makeText(mContext, mContext.getResources().getString(R.string.error_FailedJsonParsing), Toast.LENGTH_LONG).show();
					closeDialog(pDialog_item);
					return;
				} catch (IllegalStateException e) {
					e.printStackTrace();
					Toast.makeText(mContext, mContext.getResources().getString(R.string.error_NoServerResponse)
							+e.getMessage(), Toast.LENGTH_LONG).show();
					closeDialog(pDialog_item);
					return;
				}
				
            // in case of received result
			} else { 
				
				/**
				 * Parsing JSon, to check Result
				 */
				String result = "";
				
				try {
					result = jsonObjResult.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, mContext.getResources().getString(R.string.error_FailedJsonParsing)+e.getMessage(), Toast.LENGTH_LONG).show();
					closeDialog(pDialog_item);
					return;
				}
				
				// A result other than "success" leaves retString and the item fields unchanged.
				if (result.equals("success") ) {
					retString = "success";

		        	// if item JsonObject exist
					if(jsonObjResult.has("item")) {
						
						JSONObject itemjson = null;
						try {
							itemjson = jsonObjResult.getJSONObject("item");
							
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(mContext, mContext.getResources().getString(R.string.error_FailedJsonParsing)+e.getMessage(), Toast.LENGTH_LONG).show();
							closeDialog(pDialog_item);
							return;
						}
						
						if (itemjson != null)	{ //if item index exist
							
							if( itemjson.has("userid")) {
								try {
									// On a userid mismatch nothing is stored and earlier values
									// remain, yet bEnd is still set below.
									if ( itemjson.getString("userid").equals(mUserRedisIndex)) { // cross-check!
										
										if( itemjson.has("w16")) w16 = itemjson.getString("w16");  // not mandatory
										if( itemjson.has("w16date")) w16date = itemjson.getString("w16date");  // not mandatory
										// gamecount is the only required key. If it is missing,
										// the JSONException skips the remaining keys, but w16 and
										// w16date may already have been updated.
										gamecount = itemjson.getString("gamecount"); 
										if( itemjson.has("gamecountdate")) gamecountdate = itemjson.getString("gamecountdate");  // not mandatory
										if( itemjson.has("memo")) memo = itemjson.getString("memo");  // not mandatory
										if( itemjson.has("memodate")) memodate = itemjson.getString("memodate");  // not mandatory
										if( itemjson.has("playcount")) playcount = itemjson.getString("playcount");  // not mandatory
										if( itemjson.has("playcountdate")) playcountdate = itemjson.getString("playcountdate");  // not mandatory
										if( itemjson.has("updated")) updated = itemjson.getString("updated");  // not mandatory

									}	
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(mContext, "item userid" + mContext.getResources().getString(R.string.error_FailedJsonParsing)+e.getMessage(), Toast.LENGTH_LONG).show();
									closeDialog(pDialog_item);
								} 
							}
						}	
					}
					

					
				}
				
				// bEnd becomes true whenever a "result" key was read, on success or failure. It is
				// not set when the response was null or lacked "result".
				bEnd = true; 
				closeDialog(pDialog_item);
			}
		}
		

	}

    /**
     *  modItem 
     * */

	public void modItem( String uid, String db_index, String ak, String column, String data, String msg) {
		ModItemAsyncTask modItemAsyncTask = new ModItemAsyncTask();
		modItemAsyncTask.execute( uid, db_index, ak, column, data, msg);
	}
	
	/**
	 * Parameter order is id, db_index, ak, act, plus, msg, as packed by modItem.
	 */
	public class ModItemAsyncTask extends AsyncTask<String, Void, JSONObject> {
		/**
		 * Per task. It holds the success toast text, or the facebook id after the prefix is split
		 * off.
		 */
		private String toastMsg = "" ;  
		/**
		 * Per task too, so a run started meanwhile does not change this run's toast or form.
		 */
		private boolean bFacebook = false;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
            // Reset before each run so a previous facebook request does not change this run's
            // toast or form.
            bFacebook = false;
			pDialog_item = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.progress_getItem));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			
			JSONObject jsonObjResult = null;

			HttpClient http = ServerData.getNewHttpClient();
			String sURL = ServerData.modItemAddr();
			
			try {
				
				// Add your data
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                String uid = params[0];
				String db_index = params[1];
				String ak = params[2];
				String act  = params[3];
				String plus  = params[4];
				// From here on toastMsg may hold either the message or the facebook id, depending
				// on bFacebook.
				toastMsg  = params[5];	
				
				String [] word;
				if(toastMsg != null)	{
					// Example: "facebook_12345" splits into ["facebook", "12345"], and "12345"
					// goes out as "fbid". Text without that leading word is kept as the toast
					// message.
					word = toastMsg.split("_");         // "facebook_<id>" carries a facebook id instead of a toast message
					if(word.length > 0) {
						if(word[0].equals("facebook")) {
							toastMsg = word[1] ; // facebook id, sent as "fbid"
							bFacebook = true ;
						}else {
							bFacebook = false ;
						}
					}
				}
				
				if(uid != null) nameValuePairs.add(new BasicNameValuePair("id", uid) );
				Log.d("Login", "getId : " + uid );
				if(db_index != null) nameValuePairs.add(new BasicNameValuePair("db_index", db_index) );
				if(ak != null) nameValuePairs.add(new BasicNameValuePair("ak", ak) );
				if(act != null) nameValuePairs.add(new BasicNameValuePair("act", act) );
				if(plus != null) nameValuePairs.add(new BasicNameValuePair("plus", plus) );
				// "fbid" is added only for the facebook form of msg.
				if(bFacebook)
					nameValuePairs.add(new BasicNameValuePair("fbid" , toastMsg)) ; 
				// Timeout Setting
		         HttpParams httpParams = http.getParams();
		         HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		         HttpConnectionParams.setSoTimeout(httpParams, 10000);
				
				HttpPost httpPost = new HttpPost(sURL);
				UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(nameValuePairs,"UTF-8");
				httpPost.setEntity(entityRequest);

				HttpResponse responsePOST = http.execute(httpPost);
				HttpEntity resEntity = responsePOST.getEntity();
				
				try {
					jsonObjResult = DataConverter.parseResponseToJsonObj(resEntity.getContent());
					if(jsonObjResult == null) {
						Log.e(LOG_TAG, "getitem result json is null");
						closeDialog(pDialog_item);
						return null;
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
					Toast.makeText(mContext, mContext.getResources().getString(R.string.error_NoServerResponse)
							+e.getMessage(), Toast.LENGTH_LONG).show();
					closeDialog(pDialog_item);
					return null;
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(mContext, mContext.getResources().getString(R.string.error_NoServerResponse)
							+e.getMessage(), Toast.LENGTH_LONG).show();
					closeDialog(pDialog_item);
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				closeDialog(pDialog_item);
				return null;
			}
			
			return jsonObjResult;
		}
		@Override
		protected void onPostExecute(JSONObject jsonObjResult) {
			if ( jsonObjResult == null ) {
				try {
					Log.e(LOG_TAG, "getitem result json is null");
					Toast.makeText(mContext, mContext.getResources().getString(R.string.error_FailedJsonParsing), Toast.LENGTH_LONG).show();
					closeDialog(pDialog_item);
					return;
				} catch (IllegalStateException e) {
					e.printStackTrace();
					Toast.makeText(mContext, mContext.getResources().getString(R.string.error_NoServerResponse) 
							+e.getMessage(), Toast.LENGTH_LONG).show();
					closeDialog(pDialog_item);
					return;
				}
            // in case of received result
			} else { 
				/**
				 * Parsing JSon, to check Result
				 */
				String result = "";
				
				try {
					result = jsonObjResult.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, mContext.getResources().getString(R.string.error_FailedJsonParsing)+e.getMessage(), Toast.LENGTH_LONG).show();
					closeDialog(pDialog_item);
					return;
				}
				
				// For facebook requests a fixed resource string is shown, because toastMsg then
				// holds the id rather than a message.
				if (result.equals("success") ) {
					retString = "success";		        	
					
					if(bFacebook) {
						Toast.makeText(mContext, mContext.getResources().getString(R.string.success_facebookInvite_modItem_1), Toast.LENGTH_LONG).show();
					}else {	
						Toast.makeText(mContext, toastMsg, Toast.LENGTH_LONG).show();
					}
				
				}else { // in case of 'fail'
					
					// A "next" reason shows its own toast first. The generic failure toast below
					// always follows.
					if(jsonObjResult.has("reason")) {
						try {
							if(jsonObjResult.getString("reason") != null && jsonObjResult.getString("reason").equals("next") ) {
								Toast.makeText(mContext, mContext.getResources().getString(R.string.error_Failed_facebookInvite_modItem_next), Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// retString records "fail" here, unlike GetItemAsyncTask, which leaves it
					// unchanged on failure.
					retString = "fail";
					Toast.makeText(mContext, mContext.getResources().getString(R.string.error_Failed_facebookInvite_modItem), Toast.LENGTH_LONG).show();
				}
				
				closeDialog(pDialog_item);
			}
		}
		

	}    

}
