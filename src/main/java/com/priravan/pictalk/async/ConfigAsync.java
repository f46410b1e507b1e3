/*
 * Runs the app's account and settings calls against the server in the background and sends the
 * results back to the screen that asked for them. Each public entry method checks its required
 * arguments, then starts a new AsyncTask. The task's doInBackground calls the matching request
 * method, which posts a form to a URL from ServerData and returns the raw response, and then
 * parses the body with DataConverter. On the UI thread, onPostExecute reads "result", may write
 * settings to SessionManager or GlobalData, closes the shared progress dialog and calls
 * ConfigListener. If the request or the parsing fails, the task gets a null JSON object, which
 * every task treats as a failure.
 */
package com.priravan.pictalk.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.priravan.pictalk.R;
import com.priravan.pictalk.common.DataConverter;
import com.priravan.pictalk.common.DataEncryptor;
import com.priravan.pictalk.common.SessionManager;
import com.priravan.pictalk.data.GlobalData;
import com.priravan.pictalk.data.ServerData;
import com.priravan.pictalk.listener.ConfigListener;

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
 * One instance serves one caller: the constructor fixes the Context, Activity and listener, and
 * the fields below are shared by every task it starts.
 */
public class ConfigAsync {
	
	private final static String LOG_TAG = "ConfigAsync";
	private Context mContext;
	private Activity mActivity;
	/**
	 * Shared by every task that shows a progress dialog: ModNick, ModPass, ModPoint and
	 * ModRecommend overwrite it in onPreExecute, and every onPostExecute passes it to closeDialog.
	 * If two such tasks overlap, it refers to the dialog shown last.
	 */
	private ProgressDialog pDialog;
	/**
	 * Final and may be null. Each task callback checks it before calling, so a ConfigAsync built
	 * without a listener still sends its requests and updates stored settings, but tells no one
	 * the result.
	 */
	private final ConfigListener mConfigListener;
	/**
	 * Holds the last task started by modPhone, so a caller can reach it through the getter below;
	 * the other tasks are not kept.
	 */
	private ModPhoneAsyncTask mModPhoneAsyncTask;
	/**
	 * Plain password given to the last modPassword call, kept so a successful ModPassAsyncTask can
	 * return it through onModPassComplete. A later modPassword call on the same instance
	 * overwrites it.
	 */
	private String mOriginalPass;
	/**
	 * SHA-1 digests of pass1 and pass2 as returned by DataEncryptor; these, not the plain text,
	 * are what ModPassRequest posts.
	 */
	private String mPass1;
	private String mPass2;
	/**
	 * The Application object cast to GlobalData. GetRecommendAsyncTask writes to it only when it
	 * is not null, which fails for instances built with the Context-only constructor.
	 */
	private GlobalData globalData;
	
	/**
	 * Full form: the Activity's Application must be a GlobalData, or the cast throws
	 * ClassCastException. The listener receives the task callbacks.
	 */
	public ConfigAsync(Context context, Activity activity, ConfigListener listener) {
		mContext = context;
		mActivity = activity;
		mConfigListener = listener;
		globalData = (GlobalData) mActivity.getApplication();
	}
	
	/**
	 * Same as the full constructor but with no listener, so results only reach SessionManager and
	 * GlobalData, never a caller.
	 */
	public ConfigAsync(Context context, Activity activity) {
		mContext = context;
		mActivity = activity;
		mConfigListener = null;
		globalData = (GlobalData) mActivity.getApplication();
	}
	
	/**
	 * Leaves mActivity and globalData null, so GetRecommendAsyncTask stores nothing in GlobalData
	 * or SessionManager. Tasks that show a dialog use this Context for ProgressDialog.show.
	 */
	public ConfigAsync(Context context) {		
		mContext = context;
		mConfigListener = null;
	}
	
	/**
	 * Asks the server to drop this user's registration id. The task has no onPostExecute, so the
	 * caller gets no result; any of the three keys being null skips the call without notice.
	 */
	public void delRegId(String userNo, String userKey, String authKey) {
		if (userNo == null ||
				userKey == null ||
				authKey == null) {
			return;
		}
		DelRegidAsyncTask dra = new DelRegidAsyncTask();
		dra.execute(userNo, userKey, authKey);
	}
	
	/**
	 * Sends a registration id for this user to the server through AddRegIdAsync. It only logs when
	 * the reply is null, so no listener is called either way.
	 */
	public void addRegId(String userNo, String userKey, String authKey, String regId) {
		if (regId == null ||
				userNo == null ||
				userKey == null ||
				authKey == null) {
			return;
		}
		AddRegIdAsync ara = new AddRegIdAsync();
		ara.execute(userNo, userKey, authKey, regId);
	}
	
	/**
	 * Fetches the user's push, auto and delpic settings; the task copies them into SessionManager
	 * and reports them through onGetConfigComplete. A null argument returns at once, with no
	 * failure callback.
	 */
	public void getConfig(String userNo, String userKey, String authKey) {
		if (userNo == null || userKey == null || authKey == null) {
			return;
		}
		GetConfigAsyncTask lpa = new GetConfigAsyncTask();
		lpa.execute(userNo, userKey, authKey);
	}
	
	/**
	 * Sends the three setting values as strings exactly as given, with no conversion; all six
	 * arguments must be non-null or nothing is sent and no callback runs.
	 */
	public void modConfig(String userNo, String userKey, String authKey, String push, String auto, String delyn) {
		if (userNo == null || userKey == null || authKey == null
				|| push == null || auto == null || delyn == null) {
			return;
		}
		
		ModConfigAsyncTask mcat = new ModConfigAsyncTask();
		mcat.execute(userNo, userKey, authKey, push, auto, delyn);
	}
	
	/**
	 * Changes the nickname; ModNickAsyncTask shows a progress dialog at once, so this must be
	 * called on the UI thread with a Context that can show one.
	 */
	public void modNickname(String userNo, String userKey, String authKey, String nick) {
		if (userNo == null || userKey == null || authKey == null
				|| nick == null) {
			return;
		}
		
		ModNickAsyncTask mna = new ModNickAsyncTask();
		mna.execute(userNo, userKey, authKey, nick);
	}
	
	/**
	 * Four-argument form: the task sees only four params and passes null for the device fields,
	 * which the request then leaves out of the form.
	 */
	public void modRecommendNick(String userNo, String userKey,
			String authKey, String recommend) {
		if (userNo == null || userKey == null || authKey == null
				|| recommend == null) {
			return;
		}
		
		ModRecommendAsyncTask mr = new ModRecommendAsyncTask();
		mr.execute(userNo, userKey, authKey, recommend);
		
	}
	
	/**
	 * Same as the four-argument form but also sends the device fields. Only the first four values
	 * are checked; a null androidId, deviceId or account is sent as no field at all rather than
	 * rejected.
	 */
	public void modRecommendNick(String userNo, String userKey,
			String authKey, String recommend, String androidId, String deviceId, String account) {
		if (userNo == null || userKey == null || authKey == null
				|| recommend == null) {
			return;
		}
		
		ModRecommendAsyncTask mr = new ModRecommendAsyncTask();
		mr.execute(userNo, userKey, authKey, recommend, androidId, deviceId, account);
	}
	
	/**
	 * Reads the referrer's nickname and number from the server and stores them. The task calls no
	 * listener, so callers see the result only through GlobalData or SessionManager.
	 */
	public void getRecommend(String userNo, String userKey,	String authKey) {
		if (userNo == null ||
				userKey == null || 
				authKey == null) {
			return;
		}
		GetRecommendAsyncTask getRecommendAsyncTask = new GetRecommendAsyncTask();
		getRecommendAsyncTask.execute(userNo, userKey, authKey);
	}
	
	/**
	 * Both passwords are hashed here on the calling thread before the task starts; pass1 is also
	 * kept in plain text so a success callback can hand it back.
	 */
	public void modPassword(String userNo, String userKey,
			String authKey, String pass1, String pass2) {
		if (userNo == null || userKey == null || authKey == null
				|| pass1 == null || pass2 == null) {
			return;
		}
		// Must be stored before the task starts, because ModPassAsyncTask.onPostExecute reads the
		// field, not a parameter.
		mOriginalPass = pass1;
		// The digest name "sha-1" is passed as a string to DataEncryptor; both passwords go
		// through the same instance and algorithm.
		DataEncryptor dataEncryptor = new DataEncryptor();
		mPass1 = dataEncryptor.encrypt(pass1, "sha-1");
		mPass2 = dataEncryptor.encrypt(pass2, "sha-1");
		ModPassAsyncTask mpat = new ModPassAsyncTask();
		mpat.execute(userNo, userKey, authKey, mPass1, mPass2);
	}
	
	/**
	 * Unlike the other entry methods, phoneNumber is not checked: a null number still sends a
	 * request, and ModPhoneRequest then leaves out the "phone" field.
	 */
	public void modPhone(String userNo, String userKey, String authKey, String phoneNumber) {
		if (userNo == null || userKey == null || authKey == null) { return; }
		
		// Stored in the field before execute so getmModPhoneAsyncTask returns the running task. A
		// new call replaces the reference but does not stop the earlier task.
		mModPhoneAsyncTask = new ModPhoneAsyncTask();
		mModPhoneAsyncTask.execute(userNo, userKey, authKey, phoneNumber);
	}	
	
	/**
	 * The point is an Integer so null can be rejected; AsyncTask params are Strings, so it travels
	 * as text.
	 */
	public void modPoint(String userNo, String userKey,
			String authKey, Integer point) {
		if (userNo == null ||
				userKey == null || 
				authKey == null || 
				point == null) {
			return;
		}
		
		ModPointAsyncTask mp = new ModPointAsyncTask();
		// toString gives the decimal text, e.g. 30 becomes "30", which ModPointRequest posts as
		// field "p".
		mp.execute(userNo, userKey, authKey, point.toString());
	}
	
	/**
	 * Registers device identifiers for the user. ModDeviceAsyncTask has no onPostExecute, so
	 * success and failure are both silent; the three device values may be null and are then
	 * omitted.
	 */
	public void modDevice(String userNo, String userKey,
			String authKey, String androidId, String deviceId, String account) {
		if (userNo == null ||
				userKey == null || 
				authKey == null) {
			return;
		}
		
		ModDeviceAsyncTask md = new ModDeviceAsyncTask();
		md.execute(userNo, userKey, authKey, androidId, deviceId, account);
	}
	
	/**
	 * Every request method follows this pattern: build form pairs, skipping null values, set 10
	 * 000 ms connect and read timeouts, POST as UTF-8 form data and return the response. Any
	 * exception is printed and gives null. That null makes the task's response.getEntity() throw,
	 * which is caught there and ends as a null JSON object.
	 */
	public HttpResponse GetConfigRequest(String userNo, String userKey, String authKey) {
		Log.d(LOG_TAG, "get config user no  : " + userNo);
		
		// A new client for each call, so the timeouts set below apply only to this request.
		HttpClient http = ServerData.getNewHttpClient();
		String targetURL = ServerData.getConfigAddr();
		// Stays null if anything in the try throws, including a timeout or an encoding failure.
		HttpResponse response = null;
		try {
			ArrayList<NameValuePair> nameValuePairs = 
				new ArrayList<NameValuePair>();
			// Null values are left out, not sent as empty fields. The entry methods have already
			// rejected null keys, so this matters only when the method is called directly.
			if (userNo != null) {
				nameValuePairs.add(new BasicNameValuePair("id", userNo));
			}
			if (userKey != null) {
				nameValuePairs.add(new BasicNameValuePair("userkey", userKey));
			}
			if (authKey != null) {
				nameValuePairs.add(new BasicNameValuePair("ak", authKey));
			}
			
			// Timeouts are written into the client's own parameters, so they must be set before
			// execute for this request to use them.
			HttpParams httpParameters = http.getParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			//set urlconnection
			HttpPost httpPost = new HttpPost(targetURL);
			// Encodes the pairs as application/x-www-form-urlencoded in UTF-8, so non-ASCII values
			// such as nicknames are sent percent-encoded.
			UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(
					nameValuePairs, "UTF-8");
			httpPost.setEntity(entityRequest);
			// Blocking network call; callers run it from doInBackground so the UI thread is never
			// held for the up to 10 s of each timeout.
			response = http.execute(httpPost);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returned without checking the status code; an error page reaches the parser as if it
		// were a normal reply.
		return response;
	}
	
	/**
	 * Same fields as GetConfigRequest but posted to the recommend address; the reply is expected
	 * to hold "recommend" and "recommend_no".
	 */
	public HttpResponse GetRecommendRequest(String userNo, String userKey, String authKey) {
		Log.d(LOG_TAG, "get config user no  : " + userNo);
		
		HttpClient http = ServerData.getNewHttpClient();
		String targetURL = ServerData.getRecommendAddr();
		HttpResponse response = null;
		try {
			ArrayList<NameValuePair> nameValuePairs = 
				new ArrayList<NameValuePair>();
			if (userNo != null) {
				nameValuePairs.add(new BasicNameValuePair("id", userNo));
			}
			if (userKey != null) {
				nameValuePairs.add(new BasicNameValuePair("userkey", userKey));
			}
			if (authKey != null) {
				nameValuePairs.add(new BasicNameValuePair("ak", authKey));
			}
			
			HttpParams httpParameters = http.getParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			//set urlconnection
			HttpPost httpPost = new HttpPost(targetURL);
			UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
			httpPost.setEntity(entityRequest);
			response = http.execute(httpPost);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Posts the setting values as given. Note the key mapping: the delyn argument is sent under
	 * the form key "delpic", the same key GetConfigAsyncTask reads back.
	 */
	public HttpResponse ModConfigRequest(String userNo, String userKey, String authKey,
			String push, String auto, String delyn) {
		Log.d(LOG_TAG, "mod config user no  : " + userNo);
		Log.d(LOG_TAG, "mod config auto : " + auto);
		Log.d(LOG_TAG, "mod config push : " + push);
		Log.d(LOG_TAG, "mod config delyn : " + delyn);
		
		HttpClient http = ServerData.getNewHttpClient();
		String targetURL = ServerData.getModConfigAddr();
		HttpResponse response = null;
		try {
			ArrayList<NameValuePair> nameValuePairs = 
				new ArrayList<NameValuePair>();
			if (userNo != null) {
				nameValuePairs.add(new BasicNameValuePair("id", userNo));
			}
			if (userKey != null) {
				nameValuePairs.add(new BasicNameValuePair("userkey", userKey));
			}
			if (authKey != null) {
				nameValuePairs.add(new BasicNameValuePair("ak", authKey));
			}
			// Field order in the form is id, userkey, ak, auto, push, delpic, which differs from
			// the argument order push, auto, delyn.
			if (auto != null) {
				nameValuePairs.add(new BasicNameValuePair("auto", auto));
			}
			if (push != null) {
				nameValuePairs.add(new BasicNameValuePair("push", push));
			}
			if (delyn != null) {
				nameValuePairs.add(new BasicNameValuePair("delpic", delyn));
			}
			
			HttpParams httpParameters = http.getParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			//set urlconnection
			HttpPost httpPost = new HttpPost(targetURL);
			UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(
					nameValuePairs, "UTF-8");
			httpPost.setEntity(entityRequest);
			response = http.execute(httpPost);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Posts the referrer nickname as "re". ModRecommendAsyncTask always calls the seven-argument
	 * overload, which yields this same form when the device fields are null.
	 */
	public HttpResponse ModRecommendRequest(String userNo, String userKey,
			String authKey, String recommend) {
		HttpClient http = ServerData.getNewHttpClient();
		String targetURL = ServerData.getModRecommendAddr();
		HttpResponse response = null;
		try {
			ArrayList<NameValuePair> nameValuePairs = 
				new ArrayList<NameValuePair>();
			if (userNo != null) {
				nameValuePairs.add(new BasicNameValuePair("id", userNo));
			}
			if (userKey != null) {
				nameValuePairs.add(new BasicNameValuePair("userkey", userKey));
			}
			if (authKey != null) {
				nameValuePairs.add(new BasicNameValuePair("ak", authKey));
			}
			if (recommend != null) {
				nameValuePairs.add(new BasicNameValuePair("re", recommend));
			}
			
			HttpParams httpParameters = http.getParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			//set urlconnection
			HttpPost httpPost = new HttpPost(targetURL);
			UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(
					nameValuePairs, "UTF-8");
			httpPost.setEntity(entityRequest);
			response = http.execute(httpPost);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Adds the optional device fields as "ai", "di" and "ac" after "re". Each is left out when
	 * null, so the four-argument task call reduces to the same four fields as the overload above.
	 */
	public HttpResponse ModRecommendRequest(String userNo, String userKey,
			String authKey, String recommend, String androidId,
			String deviceId, String account) {
		HttpClient http = ServerData.getNewHttpClient();
		String targetURL = ServerData.getModRecommendAddr();
		HttpResponse response = null;
		try {
			ArrayList<NameValuePair> nameValuePairs = 
				new ArrayList<NameValuePair>();
			if (userNo != null) {
				nameValuePairs.add(new BasicNameValuePair("id", userNo));
			}
			if (userKey != null) {
				nameValuePairs.add(new BasicNameValuePair("userkey", userKey));
			}
			if (authKey != null) {
				nameValuePairs.add(new BasicNameValuePair("ak", authKey));
			}
			if (recommend != null) {
				nameValuePairs.add(new BasicNameValuePair("re", recommend));
			}
			if (androidId != null) {
				nameValuePairs.add(new BasicNameValuePair("ai", androidId));
			}
			if (deviceId != null) {
				nameValuePairs.add(new BasicNameValuePair("di", deviceId));
			}
			if (account != null) {
				nameValuePairs.add(new BasicNameValuePair("ac", account));
			}
			
			HttpParams httpParameters = http.getParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			//set urlconnection
			HttpPost httpPost = new HttpPost(targetURL);
			UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(
					nameValuePairs, "UTF-8");
			httpPost.setEntity(entityRequest);
			response = http.execute(httpPost);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Posts a point amount as "p" to the address from ServerData.getAddRpAddr.
	 */
	public HttpResponse ModPointRequest(String userNo, String userKey,
			String authKey, String point) {
		HttpClient http = ServerData.getNewHttpClient();
		String targetURL = ServerData.getAddRpAddr();
		HttpResponse response = null;
		try {
			ArrayList<NameValuePair> nameValuePairs = 
				new ArrayList<NameValuePair>();
			if (userNo != null) {
				nameValuePairs.add(new BasicNameValuePair("id", userNo));
			}
			if (userKey != null) {
				nameValuePairs.add(new BasicNameValuePair("userkey", userKey));
			}
			if (authKey != null) {
				nameValuePairs.add(new BasicNameValuePair("ak", authKey));
			}
			if (point != null) {
				// The point arrives as text from modPoint; no range or format check is made here,
				// so the server gets whatever toString produced, including negative values.
				nameValuePairs.add(new BasicNameValuePair("p", point));
			}
			
			HttpParams httpParameters = http.getParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			//set urlconnection
			HttpPost httpPost = new HttpPost(targetURL);
			UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(
					nameValuePairs, "UTF-8");
			httpPost.setEntity(entityRequest);
			response = http.execute(httpPost);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Same device fields as the seven-argument ModRecommendRequest, but posted to the device
	 * address without a referrer.
	 */
	public HttpResponse ModDeviceRequest(String userNo, String userKey,
			String authKey, String androidId, String deviceId, String account) {
		HttpClient http = ServerData.getNewHttpClient();
		String targetURL = ServerData.getAddDeviceAddr();
		HttpResponse response = null;
		try {
			ArrayList<NameValuePair> nameValuePairs = 
				new ArrayList<NameValuePair>();
			if (userNo != null) {
				nameValuePairs.add(new BasicNameValuePair("id", userNo));
			}
			if (userKey != null) {
				nameValuePairs.add(new BasicNameValuePair("userkey", userKey));
			}
			if (authKey != null) {
				nameValuePairs.add(new BasicNameValuePair("ak", authKey));
			}
			if (androidId != null) {
				nameValuePairs.add(new BasicNameValuePair("ai", androidId));
			}
			if (deviceId != null) {
				nameValuePairs.add(new BasicNameValuePair("di", deviceId));
			}
			if (account != null) {
				nameValuePairs.add(new BasicNameValuePair("ac", account));
			}
			
			HttpParams httpParameters = http.getParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			//set urlconnection
			HttpPost httpPost = new HttpPost(targetURL);
			UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(
					nameValuePairs, "UTF-8");
			httpPost.setEntity(entityRequest);
			response = http.execute(httpPost);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Posts the new nickname as "nick". The second log line is labelled "auto" but prints the
	 * nickname.
	 */
	public HttpResponse ModNickRequest(String userNo, String userKey, String authKey, String nick) {
		Log.d(LOG_TAG, "mod config user no  : " + userNo);
		Log.d(LOG_TAG, "mod config auto : " + nick);
		
		HttpClient http = ServerData.getNewHttpClient();
		String targetURL = ServerData.getModNickAddr();
		HttpResponse response = null;
		try {
			ArrayList<NameValuePair> nameValuePairs = 
				new ArrayList<NameValuePair>();
			if (userNo != null) {
				nameValuePairs.add(new BasicNameValuePair("id", userNo));
			}
			if (userKey != null) {
				nameValuePairs.add(new BasicNameValuePair("userkey", userKey));
			}
			if (authKey != null) {
				nameValuePairs.add(new BasicNameValuePair("ak", authKey));
			}
			if (nick != null) {
				nameValuePairs.add(new BasicNameValuePair("nick", nick));
			}
			
			HttpParams httpParameters = http.getParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			//set urlconnection
			HttpPost httpPost = new HttpPost(targetURL);
			UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(
					nameValuePairs, "UTF-8");
			httpPost.setEntity(entityRequest);
			response = http.execute(httpPost);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Receives the already hashed values from modPassword and posts them as "pass1" and "pass2";
	 * this method does no hashing of its own.
	 */
	public HttpResponse ModPassRequest(String userNo, String userKey,
			String authKey, String pass1, String pass2) {
		Log.d(LOG_TAG, "mod config user no  : " + userNo);
		
		HttpClient http = ServerData.getNewHttpClient();
		String targetURL = ServerData.getModPassAddr();
		HttpResponse response = null;
		try {
			ArrayList<NameValuePair> nameValuePairs = 
				new ArrayList<NameValuePair>();
			if (userNo != null) {
				nameValuePairs.add(new BasicNameValuePair("id", userNo));
			}
			if (userKey != null) {
				nameValuePairs.add(new BasicNameValuePair("userkey", userKey));
			}
			if (authKey != null) {
				nameValuePairs.add(new BasicNameValuePair("ak", authKey));
			}
			if (pass1 != null) {
				nameValuePairs.add(new BasicNameValuePair("pass1", pass1));
			}
			if (pass2 != null) {
				nameValuePairs.add(new BasicNameValuePair("pass2", pass2));
			}
			
			HttpParams httpParameters = http.getParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			//set urlconnection
			HttpPost httpPost = new HttpPost(targetURL);
			UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(
					nameValuePairs, "UTF-8");
			httpPost.setEntity(entityRequest);
			response = http.execute(httpPost);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Sends only the three identity fields; the server side decides which registration id to drop.
	 */
	public HttpResponse DelRegIdRequest(String userNo, String userKey,
			String authKey) {
		Log.d(LOG_TAG, "mod config user no  : " + userNo);
		
		HttpClient http = ServerData.getNewHttpClient();
		String targetURL = ServerData.getDelRegIdAddr();
		HttpResponse response = null;
		try {
			ArrayList<NameValuePair> nameValuePairs = 
				new ArrayList<NameValuePair>();
			if (userNo != null) {
				nameValuePairs.add(new BasicNameValuePair("id", userNo));
			}
			if (userKey != null) {
				nameValuePairs.add(new BasicNameValuePair("userkey", userKey));
			}
			if (authKey != null) {
				nameValuePairs.add(new BasicNameValuePair("ak", authKey));
			}
			
			HttpParams httpParameters = http.getParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			//set urlconnection
			HttpPost httpPost = new HttpPost(targetURL);
			UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(
					nameValuePairs, "UTF-8");
			httpPost.setEntity(entityRequest);
			response = http.execute(httpPost);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Posts the phone number as "phone"; when modPhone was given null the form holds only the
	 * three identity fields.
	 */
	public HttpResponse ModPhoneRequest(String userNo, String userKey,
			String authKey, String phoneNum) {
		HttpClient http = ServerData.getNewHttpClient();
		String targetURL = ServerData.getModPhoneAddr();
		HttpResponse response = null;
		try {
			ArrayList<NameValuePair> nameValuePairs = 
				new ArrayList<NameValuePair>();
			if (userNo != null) {
				nameValuePairs.add(new BasicNameValuePair("id", userNo));
			}
			if (userKey != null) {
				nameValuePairs.add(new BasicNameValuePair("userkey", userKey));
			}
			if (authKey != null) {
				nameValuePairs.add(new BasicNameValuePair("ak", authKey));
			}
			// This is the only place a null phone number is handled; the entry method lets it
			// through.
			if (phoneNum != null) {
				nameValuePairs.add(new BasicNameValuePair("phone", phoneNum));
			}
			
			HttpParams httpParameters = http.getParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			//set urlconnection
			HttpPost httpPost = new HttpPost(targetURL);
			UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(
					nameValuePairs, "UTF-8");
			httpPost.setEntity(entityRequest);
			response = http.execute(httpPost);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Posts the registration id as "regid" to the address from getAddRegIdAddr.
	 */
	public HttpResponse ModRegIdRequest(String userNo, String userKey,
			String authKey, String regId) {
		HttpClient http = ServerData.getNewHttpClient();
		String targetURL = ServerData.getAddRegIdAddr();
		HttpResponse response = null;
		try {
			ArrayList<NameValuePair> nameValuePairs = 
				new ArrayList<NameValuePair>();
			if (userNo != null) {
				nameValuePairs.add(new BasicNameValuePair("id", userNo));
			}
			if (userKey != null) {
				nameValuePairs.add(new BasicNameValuePair("userkey", userKey));
			}
			if (authKey != null) {
				nameValuePairs.add(new BasicNameValuePair("ak", authKey));
			}
			if (regId != null) {
				nameValuePairs.add(new BasicNameValuePair("regid", regId));
			}
			
			HttpParams httpParameters = http.getParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			//set urlconnection
			HttpPost httpPost = new HttpPost(targetURL);
			UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(
					nameValuePairs, "UTF-8");
			httpPost.setEntity(entityRequest);
			response = http.execute(httpPost);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Public, unlike most of the tasks; it only logs a null reply and never calls the listener or
	 * touches pDialog.
	 */
	public class AddRegIdAsync extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jsonObject = null;
			try {
				String id = params[0];
				String userkey = params[1];
				String ak = params[2];
				String regId = params[3];
				
				// Params are read by position, in the order addRegId passes them: id, user key,
				// auth key, registration id.
				HttpResponse response = ModRegIdRequest(id, userkey, ak, regId);
				// If the request returned null this throws NullPointerException, which the catch
				// below turns into a null result.
				HttpEntity responseEntity = response.getEntity();
				jsonObject = DataConverter.parseResponseToJsonObj(
						responseEntity.getContent());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonObject;
		}
		
		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);
			try {
				// Only a null reply is logged; a reply with result other than "success" passes
				// without any message.
				if (jsonObject == null) {
					Log.d(LOG_TAG, "json is null");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs only doInBackground; the parsed reply is returned and then dropped by the default
	 * onPostExecute.
	 */
	private class DelRegidAsyncTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jsonObject = null;
			try {
				String id = params[0];
				String userKey = params[1];
				String authKey = params[2];
				
				HttpResponse response = DelRegIdRequest(id, userKey, authKey);
				HttpEntity responseEntity = response.getEntity();
				
				jsonObject = DataConverter.parseResponseToJsonObj(
						responseEntity.getContent());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonObject;
		}
		
	}
	
	/**
	 * Reads the settings from the server, stores them in SessionManager and reports them to the
	 * listener.
	 */
	private class GetConfigAsyncTask extends AsyncTask<String, Void, JSONObject> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jsonObject = null;
			try {
				String id = params[0];
				String userkey = params[1];
				String ak = params[2];
				
				HttpResponse response = GetConfigRequest(id, userkey, ak);
				HttpEntity responseEntity = response.getEntity();
				jsonObject = DataConverter.parseResponseToJsonObj(
						responseEntity.getContent());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonObject;
		}
		
		/**
		 * Runs on the UI thread. Every branch closes pDialog and every failure calls
		 * onGetConfigFailure, but this task never shows a dialog, so closing affects only one left
		 * from another task.
		 */
		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);
			
			// A null object means the request or parsing failed in doInBackground; the catch below
			// still reports failure if closing the dialog throws IllegalStateException.
			if (jsonObject == null) {
				try {
					closeDialog(pDialog);
					Log.d(LOG_TAG, "json is null");
					if (mConfigListener != null) {
						mConfigListener.onGetConfigFailure();
					}
				} catch (IllegalStateException e) {
					closeDialog(pDialog);
					e.printStackTrace();
					if (mConfigListener != null) {
						mConfigListener.onGetConfigFailure();
					}
				}
				
			} else {
				try {
					// getString throws JSONException when "result" is missing, which takes the
					// catch path: close the dialog, report failure and return.
					String result = jsonObject.getString("result");
					
					// Defaults used when the server omits a key; "0" for each means a missing push
					// or delpic stores true and a missing auto stores false.
					String push = "0";
					String auto = "0";
					String delyn = "0";
					
					// Only an exact "success" stores anything; any other result skips
					// SessionManager entirely and reports failure if a listener exists.
					if (result.equals("success")) {
						if (jsonObject.has("push")) {
							push = jsonObject.getString("push");
						}
						if (jsonObject.has("auto")) {
							auto = jsonObject.getString("auto");
						}
						if (jsonObject.has("delpic")) {
							delyn = jsonObject.getString("delpic");
						}
						// A new SessionManager over mContext; the values written here persist
						// beyond this instance.
						SessionManager sm = new SessionManager(mContext);
						if (push != null) {
							// Push is stored inverted: "1" stores false and any other value stores
							// true, e.g. push "0" gives setPushStatus(true).
							if (push.equals("1")) {
								sm.setPushStatus(false);
							} else {
								sm.setPushStatus(true);
							}
						}
						if (auto != null) {
							// Auto is stored directly: only "0" stores false, so "1" or any other
							// text stores true.
							if (auto.equals("0")) {
								sm.setAutoAccept(false);
							} else {
								sm.setAutoAccept(true);
							}
						}
						if (delyn != null) {
							// Delpic follows the push rule: "1" stores false, anything else true.
							if (delyn.equals("1")) {
								sm.setPicDel(false);
							} else {
								sm.setPicDel(true);
							}
						}
						
						// The listener gets the raw strings from the server, not the booleans that
						// were stored.
						if (mConfigListener != null) {
							mConfigListener.onGetConfigComplete(push, auto, delyn);
						}
					} else if (mConfigListener != null) {
						mConfigListener.onGetConfigFailure();
					}
					
				} catch (JSONException e) {
					// The return below skips the closeDialog after the try, so the dialog must be
					// closed here.
					closeDialog(pDialog);
					e.printStackTrace();
					if (mConfigListener != null) {
						mConfigListener.onGetConfigFailure();
					}
					return;
				}
				// Reached on both success and a non-success result; the listener has already been
				// called, so the dialog closes after the callback.
				closeDialog(pDialog);
			}
		}
	}
	
	/**
	 * Reads the referrer nickname and number from the server and stores them; it never calls the
	 * listener or touches the dialog.
	 */
	private class GetRecommendAsyncTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// These reads sit outside the try, so fewer than three params would throw here instead
			// of yielding a null result.
			String id = params[0];
			String userkey = params[1];
			String ak = params[2];
			JSONObject jsonObject = null;
			try {
				HttpResponse response = GetRecommendRequest(id, userkey, ak);
				HttpEntity responseEntity = response.getEntity();
				jsonObject = DataConverter.parseResponseToJsonObj(
						responseEntity.getContent());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonObject;
		}
		
		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);
			
			// A null reply is only logged; nothing stored earlier is cleared.
			if (jsonObject == null) {
				try {
					Log.d(LOG_TAG, "json is null");
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			} else {
				try {
					// Checking has("result") first means a reply without it is ignored instead of
					// throwing JSONException.
					if (jsonObject != null && jsonObject.has("result")) {
						String result = jsonObject.getString("result");
						String recommendNick = null;
						String recommendNo = null;
						if (result.equals("success")) {
							if (jsonObject.has("recommend")) {
								recommendNick = jsonObject.getString("recommend");
							}
							if (jsonObject.has("recommend_no")) {
								recommendNo = jsonObject.getString("recommend_no");
							}
							
							// Both values go to GlobalData for the running app and to
							// SessionManager for later sessions, always together.
							SessionManager sm = new SessionManager(mContext);
							// Blank or whitespace-only values are skipped, e.g. "  " trims to ""
							// and leaves the earlier stored nickname in place. With a null
							// globalData neither store is written.
							if (globalData != null && recommendNick != null
									&& !recommendNick.trim().equals("")) {
								globalData.setRecommendNick(recommendNick);
								sm.setRecommend(recommendNick);
							}
							// The number is stored separately from the nickname, so a reply can
							// update one without the other.
							if (globalData != null && recommendNo != null
									&& !recommendNo.trim().equals("")) {
								globalData.setRecommendNo(recommendNo);
								sm.setRecommendNo(recommendNo);
							}
							
						}
						
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Sends changed settings. Unlike GetConfigAsyncTask it writes nothing to SessionManager; the
	 * caller is expected to have stored the values already or to do so on onModConfigComplete.
	 */
	private class ModConfigAsyncTask extends AsyncTask<String, Void, JSONObject> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jsonObject = null;
			try {
				String id = params[0];
				String userkey = params[1];
				String ak = params[2];
				String push = params[3];
				String auto = params[4];
				String delyn = params[5];
				
				HttpResponse response = ModConfigRequest(id, userkey, ak, push, auto, delyn);
				HttpEntity responseEntity = response.getEntity();
				jsonObject = DataConverter.parseResponseToJsonObj(
						responseEntity.getContent());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonObject;
		}
		
		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);
			
			// Null reply: close any dialog and report failure; IllegalStateException from closing
			// still leads to a failure callback.
			if (jsonObject == null) {
				try {
					closeDialog(pDialog);
					Log.d(LOG_TAG, "json is null");
					if (mConfigListener != null) {
						mConfigListener.onModConfigFailure();
					}
				} catch (IllegalStateException e) {
					closeDialog(pDialog);
					e.printStackTrace();
					if (mConfigListener != null) {
						mConfigListener.onModConfigFailure();
					}
				}	
			} else {
				// The dialog closes before the callback here, the opposite of GetConfigAsyncTask.
				closeDialog(pDialog);
				if (mConfigListener != null) {
					// optString gives "" when "result" is missing, so a malformed reply counts as
					// failure without throwing.
					if ("success".equals(jsonObject.optString("result"))) {
						mConfigListener.onModConfigComplete();
					} else {
						mConfigListener.onModConfigFailure();
					}
				}	
			}
		}
	}
	
	/**
	 * Changes the nickname with a progress dialog shown for the length of the request; failures
	 * carry a message for display.
	 */
	private class ModNickAsyncTask extends AsyncTask<String, Void, JSONObject> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground; the dialog is stored in the shared
			// pDialog so onPostExecute can close it.
			pDialog = ProgressDialog.show(mContext, "", 
					mContext.getString(R.string.config_recommend_button_input));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jsonObject = null;
			try {
				String id = params[0];
				String userkey = params[1];
				String ak = params[2];
				String nick = params[3];
				HttpResponse response = ModNickRequest(id, userkey, ak, nick);
				HttpEntity responseEntity = response.getEntity();
				jsonObject = DataConverter.parseResponseToJsonObj(
						responseEntity.getContent());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonObject;
		}
		
		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);
			
			try {
				// A null reply gives the generic config_changeNickFailure text, since there is no
				// server reason to show.
				if (jsonObject == null) {
					closeDialog(pDialog);
					if (mConfigListener != null) {
						mConfigListener.onModNickFailure(
								mContext.getString(R.string.config_changeNickFailure));
					}	
				} else {
					// A missing "result" throws JSONException and goes to the catch, which closes
					// the dialog and reports the generic failure.
					String result = jsonObject.getString("result");
					if (result.equals("success")) {
						if (mConfigListener != null) {
							mConfigListener.onModNickComplete();
						}	
					} else {
						// The server's "reason" text, when present, is passed to the listener
						// unchanged instead of the generic message.
						String reason = null;
						if (jsonObject.has("reason")) {
							reason = jsonObject.getString("reason");
						}
						if (mConfigListener != null) {
							if (reason == null) {
								mConfigListener.onModNickFailure(
										mContext.getString(R.string.config_changeNickFailure));
							} else {
								mConfigListener.onModNickFailure(reason);
							}
						}
					}
					// Closed after the listener call on both success and failure, so a listener
					// that shows a dialog of its own runs while this one is still up.
					closeDialog(pDialog);
				}
			} catch (JSONException e) {
				// Covers a missing "result" or a "reason" that getString cannot read.
				closeDialog(pDialog);
				e.printStackTrace();
				if (mConfigListener != null) {
					mConfigListener.onModNickFailure(
							mContext.getString(R.string.config_changeNickFailure));
				}	
			}
		
		}
	}
	
/**
 * Sends the hashed passwords with a progress dialog and, on success, returns the plain password
 * kept in mOriginalPass.
 */
private class ModPassAsyncTask extends AsyncTask<String, Void, JSONObject> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stored in the shared pDialog; it stays up until onPostExecute runs, on every path.
			pDialog = ProgressDialog.show(mContext, "", 
					mContext.getString(R.string.progress_ChangePass));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jsonObject = null;
			try {
				String id = params[0];
				String userkey = params[1];
				String ak = params[2];
				String pass1 = params[3];
				String pass2 = params[4];
				
				
				HttpResponse response = ModPassRequest(id, userkey, ak, pass1, pass2);
				HttpEntity responseEntity = response.getEntity();
				jsonObject = DataConverter.parseResponseToJsonObj(
						responseEntity.getContent());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonObject;
		}
		
		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);
			
			try {
				if (jsonObject == null) {
					closeDialog(pDialog);
					if (mConfigListener != null) {
						mConfigListener.onModPassFailure(
								mContext.getString(R.string.config_changePassFailure));
					}	
				} else {
					String result = jsonObject.getString("result");
					if (result.equals("success")) {
						if (mConfigListener != null) {
							// Passes the field, not a task param, so the value comes from the last
							// modPassword call on this instance.
							mConfigListener.onModPassComplete(mOriginalPass);
						}	
					} else {
						if (mConfigListener != null) {
							mConfigListener.onModPassFailure(
									mContext.getString(R.string.config_changePassFailure));
						}
					}
					closeDialog(pDialog);
				}
			} catch (JSONException e) {
				closeDialog(pDialog);
				e.printStackTrace();
				if (mConfigListener != null) {
					mConfigListener.onModPassFailure(
							mContext.getString(R.string.config_changePassFailure));
				}	
			}
		
		}
	}
	
	/**
	 * Posts device identifiers with no dialog and no onPostExecute, so the result is never checked
	 * or reported.
	 */
	private class ModDeviceAsyncTask extends AsyncTask<String, Void, JSONObject> {
		
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jsonObject = null;
			try {
				String id = params[0];
				String userkey = params[1];
				String ak = params[2];
				String androidId = params[3];
				String deviceId = params[4];
				String account = params[5];
				HttpResponse response = ModDeviceRequest(id, userkey, ak,
						androidId, deviceId, account);
				HttpEntity entity = response.getEntity();
				jsonObject = DataConverter.parseResponseToJsonObj(
						entity.getContent());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonObject;
		}
	}
	
	/**
	 * Sends a point amount with a progress dialog; every failure uses the
	 * recommend_exchange_ticket_failure text.
	 */
	private class ModPointAsyncTask extends AsyncTask<String, Void, JSONObject> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Uses mContext for the dialog, so the instance must hold a Context that can show one.
			pDialog = ProgressDialog.show(mContext, "", 
					mContext.getString(R.string.recommend_dialog_title));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jsonObject = null;
			try {
				String id = params[0];
				String userkey = params[1];
				String ak = params[2];
				String point = params[3];
				// Point was turned into text by modPoint before execute, since the task takes only
				// String params.
				HttpResponse response = ModPointRequest(id, userkey, ak, point);
				HttpEntity responseEntity = response.getEntity();
				jsonObject = DataConverter.parseResponseToJsonObj(
						responseEntity.getContent());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonObject;
		}
		
		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);
			
			try {
				if (jsonObject == null) {
					closeDialog(pDialog);
					if (mConfigListener != null) {
						mConfigListener.onModPointFailure(
								mContext.getString(R.string.recommend_exchange_ticket_failure));
					}	
				} else {
					// Only "success" counts; a different value or a missing key, through the
					// catch, gives the same failure message.
					String result = jsonObject.getString("result");
					if (result.equals("success")) {
						if (mConfigListener != null) {
							mConfigListener.onModPointComplete();
						}	
					} else {
						if (mConfigListener != null) {
							mConfigListener.onModPointFailure(
									mContext.getString(R.string.recommend_exchange_ticket_failure));
						}
					}
					closeDialog(pDialog);
				}
			} catch (JSONException e) {
				closeDialog(pDialog);
				e.printStackTrace();
				if (mConfigListener != null) {
					mConfigListener.onModPointFailure(
							mContext.getString(R.string.recommend_exchange_ticket_failure));
				}	
			}
		}
	}
	
	/**
	 * Sends a referrer nickname, with or without device fields, while a progress dialog is shown.
	 */
	private class ModRecommendAsyncTask extends AsyncTask<String, Void, JSONObject> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = ProgressDialog.show(mContext, "", 
					mContext.getString(R.string.progress_ChangeSetting));
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jsonObject = null;
			try {
				String id = params[0];
				String userkey = params[1];
				String ak = params[2];
				String nick = params[3];
				// device fields are optional; the four-argument call omits them
				String androidId = params.length > 4 ? params[4] : null;
				// Length checks let both modRecommendNick overloads share this task: four params
				// give three nulls, seven give the device values.
				String deviceId = params.length > 5 ? params[5] : null;
				String account = params.length > 6 ? params[6] : null;
				// The seven-argument request drops null fields, so the four-argument path sends
				// the same form as the four-argument overload.
				HttpResponse response = ModRecommendRequest(id, userkey, ak, nick, androidId, deviceId, account);
				HttpEntity responseEntity = response.getEntity();
				jsonObject = DataConverter.parseResponseToJsonObj(
						responseEntity.getContent());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonObject;
		}
		
		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);
			
			try {
				if (jsonObject == null) {
					closeDialog(pDialog);
					if (mConfigListener != null) {
						mConfigListener.onModRecommendFailure(
								mContext.getString(R.string.config_save_failure));
					}	
				} else {
					String result = jsonObject.getString("result");
					if (result.equals("success")) {
						if (mConfigListener != null) {
							mConfigListener.onModRecommendComplete();
						}	
					} else {
						// As in ModNickAsyncTask, a server "reason" replaces the generic
						// config_save_failure text.
						String reason = null;
						if (jsonObject.has("reason")) {
							reason = jsonObject.getString("reason");
						}
						if (mConfigListener != null) {
							if (reason == null) {
								mConfigListener.onModRecommendFailure(
										mContext.getString(R.string.config_save_failure));
							}	else {
								mConfigListener.onModRecommendFailure(reason);
							}
						}
					}
					closeDialog(pDialog);
				}
			} catch (JSONException e) {
				closeDialog(pDialog);
				e.printStackTrace();
				if (mConfigListener != null) {
					mConfigListener.onModRecommendFailure(
							mContext.getString(R.string.config_save_failure));
				}	
			}
		}
	}
	
	/**
	 * Public and kept in mModPhoneAsyncTask. It shows no dialog, but still closes pDialog, so a
	 * dialog shown by another task on this instance is closed when this one ends.
	 */
	public class ModPhoneAsyncTask extends AsyncTask<String, Void, JSONObject> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jsonObject = null;
			try {
				String id = params[0];
				String userkey = params[1];
				String ak = params[2];
				String phone = params[3];
				HttpResponse response = ModPhoneRequest(id, userkey, ak, phone);
				HttpEntity responseEntity = response.getEntity();
				jsonObject = DataConverter.parseResponseToJsonObj(
						responseEntity.getContent());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonObject;
		}
		
		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);
			
			// Null reply: failure is reported with a null message, so the listener must supply its
			// own text.
			if (jsonObject == null) {
				try {
					closeDialog(pDialog);
					Log.d(LOG_TAG, "json is null");
					if (mConfigListener != null) {
						// Every failure path passes null; there is no server reason or string
						// resource here.
						mConfigListener.onModPhoneFailure(null);
					}
				} catch (IllegalStateException e) {
					closeDialog(pDialog);
					e.printStackTrace();
					if (mConfigListener != null) {
						mConfigListener.onModPhoneFailure(null);
					}
				}	
			} else {
				closeDialog(pDialog);
				if (mConfigListener != null) {
					// optString makes a missing "result" a failure without an exception, as in
					// ModConfigAsyncTask.
					if ("success".equals(jsonObject.optString("result"))) {
						mConfigListener.onModPhoneComplete();
					} else {
						mConfigListener.onModPhoneFailure(null);
					}
				}	
			}
		}
	}
	
	/**
	 * Public, so callers can close the shared dialog themselves; a null dialog or one not showing
	 * is left alone.
	 */
	public void closeDialog(ProgressDialog dialog) {
		if (dialog != null) {
			// isShowing guards against dismissing a dialog that is already closed, which happens
			// when several paths call this for the same dialog.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			
		}
	}

	/**
	 * Returns the task from the latest modPhone call, or null before the first one.
	 */
	public ModPhoneAsyncTask getmModPhoneAsyncTask() {
		return mModPhoneAsyncTask;
	}

	/**
	 * Replaces the stored reference only; it does not start, cancel or run the given task.
	 */
	public void setmModPhoneAsyncTask(ModPhoneAsyncTask mModPhoneAsyncTask) {
		this.mModPhoneAsyncTask = mModPhoneAsyncTask;
	}

	
}
