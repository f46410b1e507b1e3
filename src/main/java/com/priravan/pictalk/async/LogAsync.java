package com.priravan.pictalk.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.costum.android.widget.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.priravan.pictalk.R;
import com.priravan.pictalk.adapter.LogViewAdapter;
import com.priravan.pictalk.adapter.StoryViewAdapter;
import com.priravan.pictalk.common.DataConverter;
import com.priravan.pictalk.data.GlobalData;
import com.priravan.pictalk.data.LogData;
import com.priravan.pictalk.data.ServerData;
import com.priravan.pictalk.data.StoryData;
import com.priravan.pictalk.data.StoryRead;
import com.priravan.pictalk.listener.LogDataListener;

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
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the log and story server calls, each in its own AsyncTask, and reports the outcome to a
 * LogDataListener. Every public entry point overwrites the shared request fields, so one instance
 * reflects only the last call made on it.
 */
public class LogAsync {
    private static final String LOG_TAG = "LogAsync";

    private Context mContext;
    private Activity mActivity;
    private LogDataListener mLogDataListener;
    private LogViewAdapter mLogAdapter;
    private PullToRefreshListView mLogsListView;
    private String mAuthKey = null;
    private String mUserNo = null;
    private String mUserKey = null;
    private String mCount = null;
    private String mLast = null;
    private String mStory = null;
    private boolean mBoolEdit = false;
    private GlobalData globalData;

    private static ImageLoader mImageLoader = ImageLoader.getInstance();

    private StoryViewAdapter mStoryViewAdapter;

    private GetLogsDBAsync getLogsDBAsync;
    private GetStorysDBAsync getStorysDBAsync;
    private GetStorysDBWithStartAsync getStorysDBWithStartAsync;

    private String mStart;

    /**
     * The Activity's Application must be a GlobalData, or the cast throws ClassCastException. The
     * DB tasks use that GlobalData to reach the log SQLite helper and the shared story data.
     */
    public LogAsync(LogDataListener listener, Context ctx, Activity activity) {
        this.mContext = ctx;
        this.mActivity = activity;
        this.mLogDataListener = listener;
        mBoolEdit = false;
        globalData = (GlobalData) this.mActivity.getApplication();
    }

    /**
     * Same as the three-argument constructor, but also records boolEdit.
     */
    public LogAsync(LogDataListener listener, Context ctx, Activity activity, boolean boolEdit) {
        this.mContext = ctx;
        this.mActivity = activity;
        this.mLogDataListener = listener;
        mBoolEdit = boolEdit;
        globalData = (GlobalData) this.mActivity.getApplication();
    }

    /**
     * Posts a delete-logs request with a progress dialog shown. The listener gets
     * onLogDelDataComplete or onLogDelDataFailure.
     */
    public void delLogs(String id, String user, String aKey) {
        mUserNo = id;
        mUserKey = user;
        mAuthKey = aKey;
        DelLogsAsync da = new DelLogsAsync();
        da.execute(id, user, aKey);
        return;
    }

    /**
     * Posts a delete request for one story shot. The outcome arrives through the listener's
     * story-read callbacks, not the log-delete ones.
     */
    public void delStory(String id, String user, String aKey, String shotNo) {
        mUserNo = id;
        mUserKey = user;
        mAuthKey = aKey;
        DelStoryAsync da = new DelStoryAsync();
        da.execute(id, user, aKey, shotNo);
        return;
    }

    /**
     * Passes five task parameters, so GetLogsDBAsync sends story as "0".
     */
    public void getLogs(PullToRefreshListView mPull, LogViewAdapter lAdapter, String id, String user, String aKey, String count, String last) {
        mLogAdapter = lAdapter;
        mLogsListView = mPull;
        mUserNo = id;
        mUserKey = user;
        mAuthKey = aKey;
        mCount = count;
        mLast = last;
        getLogsDBAsync = new GetLogsDBAsync();
        getLogsDBAsync.execute(id, user, aKey, count, last);
        return;
    }

    /**
     * Always takes the story path, whatever the story value. Only the first five values reach the
     * request.
     */
    public void getStory(PullToRefreshListView mPull, StoryViewAdapter lAdapter, String id, String user, String aKey, String count, String last, String story) {
        mStoryViewAdapter = lAdapter;
        mLogsListView = mPull;
        mUserNo = id;
        mUserKey = user;
        mAuthKey = aKey;
        mCount = count;
        mLast = last;
        mStory = story;
        getStorysDBAsync = new GetStorysDBAsync();
        getStorysDBAsync.execute(id, user, aKey, count, last, story);
        return;
    }

    /**
     * Same request as getStory, but stores no adapter or list view. Only the listener sees the
     * result.
     */
    public void getStoryPinter(String id, String user, String aKey, String count, String last, String story) {
        mUserNo = id;
        mUserKey = user;
        mAuthKey = aKey;
        mCount = count;
        mLast = last;
        mStory = story;
        getStorysDBAsync = new GetStorysDBAsync();
        getStorysDBAsync.execute(id, user, aKey, count, last, story);
        return;
    }

    /**
     * Parameter order matters: the task reads count, start, last by position (params[3..5]).
     * Swapping start and last would send each value under the other's form name.
     */
    public void getStoryPinterWithStart(String id, String user, String aKey, String count, String start, String last, String story) {
        mUserNo = id;
        mUserKey = user;
        mAuthKey = aKey;
        mCount = count;
        mLast = last;
        mStory = story;
        getStorysDBWithStartAsync = new GetStorysDBWithStartAsync();
        getStorysDBWithStartAsync.execute(id, user, aKey, count, start, last, story);
    }

    /**
     * Routes by story. Only the exact string "1" selects the story request. Null or any other
     * value falls back to the log request and passes story through as the sixth parameter.
     */
    public void getLogs(PullToRefreshListView mPull, LogViewAdapter lAdapter, String id, String user, String aKey, String count, String last, String story) {
        mLogAdapter = lAdapter;
        mLogsListView = mPull;
        mUserNo = id;
        mUserKey = user;
        mAuthKey = aKey;
        mCount = count;
        mLast = last;
        mStory = story;

        // The null check comes first, so a missing story never throws here.
        if (mStory != null && mStory.equals("1")) {
            getStorysDBAsync = new GetStorysDBAsync();
            getStorysDBAsync.execute(id, user, aKey, count, last, story);
        } else {
            getLogsDBAsync = new GetLogsDBAsync();
            getLogsDBAsync.execute(id, user, aKey, count, last, story);
        }
        return;
    }

    /**
     * Like the first getLogs, but keeps no list view or adapter. The fetched logs still go into
     * the SQLite helper.
     */
    public void getJustLogs(String id, String user, String aKey, String count, String last) {
        mUserNo = id;
        mUserKey = user;
        mAuthKey = aKey;
        mCount = count;
        mLast = last;
        getLogsDBAsync = new GetLogsDBAsync();
        getLogsDBAsync.execute(id, user, aKey, count, last);
        return;
    }

    /**
     * Does nothing on null or on a dialog that is already hidden, so callers may call it more than
     * once on the same dialog.
     */
    public void closeDialog(ProgressDialog pDialog) {
        if (pDialog != null) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }
    }

    /**
     * Builds a form POST to the log address. Each null argument is left out of the form instead of
     * being sent empty. Returns null if building or executing the request throws, and the calling
     * task then ends with a null JSON.
     */
    public HttpResponse GetLogsRequest(String id, String user, String aKey, String count, String last, String story) {
        Log.d(LOG_TAG, "getlog, Id : " + id);
        HttpClient http = ServerData.getNewHttpClient();
        String targetURL = ServerData.getLogAddr();
        HttpResponse response = null;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // Form names are "id", "userkey", "ak", "count", "last", "story"; the server reads
            // these exact keys.
            if (id != null) {
                nameValuePairs.add(new BasicNameValuePair("id", id));
            }
            if (user != null) {
                nameValuePairs.add(new BasicNameValuePair("userkey", user));
            }
            if (aKey != null) {
                nameValuePairs.add(new BasicNameValuePair("ak", aKey));
            }
            if (count != null) {
                nameValuePairs.add(new BasicNameValuePair("count", count));
            }
            if (last != null) {
                nameValuePairs.add(new BasicNameValuePair("last", last));
            }
            if (story != null) {
                nameValuePairs.add(new BasicNameValuePair("story", story));
            }

            HttpParams http_params = http.getParams();
            // Connect and read timeouts are both 10000 ms (10 s). The story-read and story-delete
            // requests use 15000 ms instead.
            HttpConnectionParams.setConnectionTimeout(http_params, 10000);
            HttpConnectionParams.setSoTimeout(http_params, 10000);

            HttpPost httpPost = new HttpPost(targetURL);
            // Values are form-encoded as UTF-8, so non-ASCII text is percent-encoded byte by byte.
            UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(
                    nameValuePairs, HTTP.UTF_8);
            httpPost.setEntity(entityRequest);
            response = http.execute(httpPost);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when an exception was caught above. The caller then fails on response.getEntity()
        // inside its own try, and json stays null.
        return response;
    }

    /**
     * Same form and timeouts as GetLogsRequest, but against the story address and with no "story"
     * field.
     */
    public HttpResponse GetStoryRequest(String id, String user, String aKey, String count, String last) {
        Log.d(LOG_TAG, "getlog, Id : " + id);
        HttpClient http = ServerData.getNewHttpClient();
        String targetURL = ServerData.getStoryAddr();
        HttpResponse response = null;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            if (id != null) {
                nameValuePairs.add(new BasicNameValuePair("id", id));
            }
            if (user != null) {
                nameValuePairs.add(new BasicNameValuePair("userkey", user));
            }
            if (aKey != null) {
                nameValuePairs.add(new BasicNameValuePair("ak", aKey));
            }
            if (count != null) {
                nameValuePairs.add(new BasicNameValuePair("count", count));
            }
            if (last != null) {
                nameValuePairs.add(new BasicNameValuePair("last", last));
            }


            HttpParams http_params = http.getParams();
            HttpConnectionParams.setConnectionTimeout(http_params, 10000);
            HttpConnectionParams.setSoTimeout(http_params, 10000);

            HttpPost httpPost = new HttpPost(targetURL);
            UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(
                    nameValuePairs, HTTP.UTF_8);
            httpPost.setEntity(entityRequest);
            response = http.execute(httpPost);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Story request with an extra "start" field, added only when start is not null.
     */
    public HttpResponse GetStoryWithStartRequest(String id, String user, String aKey, String count, String start, String last) {
        Log.d(LOG_TAG, "getlog, Id : " + id);
        HttpClient http = ServerData.getNewHttpClient();
        String targetURL = ServerData.getStoryAddr();
        HttpResponse response = null;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            if (id != null) {
                nameValuePairs.add(new BasicNameValuePair("id", id));
            }
            if (user != null) {
                nameValuePairs.add(new BasicNameValuePair("userkey", user));
            }
            if (aKey != null) {
                nameValuePairs.add(new BasicNameValuePair("ak", aKey));
            }
            if (count != null) {
                nameValuePairs.add(new BasicNameValuePair("count", count));
            }
            if (last != null) {
                nameValuePairs.add(new BasicNameValuePair("last", last));
            }
            if (start != null) {
                nameValuePairs.add(new BasicNameValuePair("start", start));
            }

            HttpParams http_params = http.getParams();
            HttpConnectionParams.setConnectionTimeout(http_params, 10000);
            HttpConnectionParams.setSoTimeout(http_params, 10000);

            HttpPost httpPost = new HttpPost(targetURL);
            UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(
                    nameValuePairs, HTTP.UTF_8);
            httpPost.setEntity(entityRequest);
            response = http.execute(httpPost);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Story-read request that adds "like" and "shot_list" fields, with 15 s timeouts.
     */
    public HttpResponse GetStoryReadRequest(String id, String user, String aKey, String count, String last, String like, String shot_list) {
        HttpClient http = ServerData.getNewHttpClient();
        String targetURL = ServerData.getStoryReadAddr();
        HttpResponse response = null;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            if (id != null) {
                nameValuePairs.add(new BasicNameValuePair("id", id));
            }
            if (user != null) {
                nameValuePairs.add(new BasicNameValuePair("userkey", user));
            }
            if (aKey != null) {
                nameValuePairs.add(new BasicNameValuePair("ak", aKey));
            }
            if (count != null) {
                nameValuePairs.add(new BasicNameValuePair("count", count));
            }
            if (last != null) {
                nameValuePairs.add(new BasicNameValuePair("last", last));
            }
            if (like != null) {
                nameValuePairs.add(new BasicNameValuePair("like", like));
            }
            if (shot_list != null) {
                nameValuePairs.add(new BasicNameValuePair("shot_list", shot_list));
            }

            HttpParams http_params = http.getParams();
            HttpConnectionParams.setConnectionTimeout(http_params, 15000);
            HttpConnectionParams.setSoTimeout(http_params, 15000);

            HttpPost httpPost = new HttpPost(targetURL);
            UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(
                    nameValuePairs, HTTP.UTF_8);
            httpPost.setEntity(entityRequest);
            response = http.execute(httpPost);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Delete-logs request carrying only id, userkey and ak, with 10 s timeouts.
     */
    public HttpResponse DelLogsRequest(String id, String user, String aKey) {
        Log.d(LOG_TAG, "getlog, Id : " + id);
        HttpClient http = ServerData.getNewHttpClient();
        String targetURL = ServerData.getDelLogAddr();
        HttpResponse response = null;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            if (id != null) {
                nameValuePairs.add(new BasicNameValuePair("id", id));
            }
            if (user != null) {
                nameValuePairs.add(new BasicNameValuePair("userkey", user));
            }
            if (aKey != null) {
                nameValuePairs.add(new BasicNameValuePair("ak", aKey));
            }


            HttpParams http_params = http.getParams();
            HttpConnectionParams.setConnectionTimeout(http_params, 10000);
            HttpConnectionParams.setSoTimeout(http_params, 10000);

            HttpPost httpPost = new HttpPost(targetURL);
            UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(
                    nameValuePairs, HTTP.UTF_8);
            httpPost.setEntity(entityRequest);
            response = http.execute(httpPost);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Delete-story request. shotId is sent under the form name "shot_no", not "shot_id".
     */
    public HttpResponse DelStoryRequest(String id, String user, String aKey, String shotId) {
        Log.d(LOG_TAG, "getlog, Id : " + id);
        HttpClient http = ServerData.getNewHttpClient();
        String targetURL = ServerData.getDelStoryAddr();
        HttpResponse response = null;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            if (id != null) {
                nameValuePairs.add(new BasicNameValuePair("id", id));
            }
            if (user != null) {
                nameValuePairs.add(new BasicNameValuePair("userkey", user));
            }
            if (aKey != null) {
                nameValuePairs.add(new BasicNameValuePair("ak", aKey));
            }
            if (shotId != null) {
                nameValuePairs.add(new BasicNameValuePair("shot_no", shotId));
            }

            HttpParams http_params = http.getParams();
            HttpConnectionParams.setConnectionTimeout(http_params, 15000);
            HttpConnectionParams.setSoTimeout(http_params, 15000);

            HttpPost httpPost = new HttpPost(targetURL);
            UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(
                    nameValuePairs, HTTP.UTF_8);
            httpPost.setEntity(entityRequest);
            response = http.execute(httpPost);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Expects params in the order id, userkey, ak. Any thrown exception leaves the result null.
     */
    public class DelLogsAsync extends AsyncTask<String, Void, JSONObject> {
        public ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A blocking progress dialog is kept in progressDialog so every exit path below can
            // close it.
            progressDialog = ProgressDialog.show(
                    mContext,
                    "",
                    mContext.getString(R.string.progress_delCheckedLog));
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = null;
            try {
                Thread.sleep(2000);
                // The request starts only after a fixed 2 s pause on the worker thread, so each
                // delete takes at least that long.
                HttpResponse response = DelLogsRequest(params[0], params[1], params[2]);
                // get the response
                HttpEntity httpEntity = response.getEntity();
                // A non-JSON body or a null response lands in the catch, and the task result
                // becomes null.
                json = DataConverter.parseResponseToJsonObj(httpEntity.getContent());
            } catch (Exception e) {
                e.printStackTrace();
                closeDialog(progressDialog);
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            if (json == null) {
                Log.w(LOG_TAG, "[Error] json is null");
                closeDialog(progressDialog);
                Toast.makeText(mContext, mContext.getString(R.string.error_Failed_DelLog), Toast.LENGTH_LONG).show();
            }

            try {
                String result = null;
                // A null result already showed the failure toast above, so this return skips
                // listener callbacks entirely.
                if (json == null) {
                    closeDialog(progressDialog);
                    return;
                }

                if (json.has("result")) {
                    result = json.getString("result");
                    Log.d(LOG_TAG, "received json : " + json.toString());
                    Log.d(LOG_TAG, "result : " + result);
                }

                // Comparing from the literal side keeps a missing result (null) from throwing.
                if ("success".equals(result)) {
                    if (mLogDataListener != null) {
                        mLogDataListener.onLogDelDataComplete();
                    }
                } else if ("fail".equals(result)) {
                    String errMsg = null;
                    if (json.has("reason")) {
                        errMsg = json.getString("reason");
                    } else {
                        errMsg = mContext.getString(R.string.error_Failed_DelLog);
                    }

                    if (mLogDataListener != null) {
                        mLogDataListener.onLogDelDataFailure(errMsg);
                    }
                }

                // closeDialog skips a hidden dialog, so the repeated calls here and after the
                // catch do no harm.
                closeDialog(progressDialog);
            } catch (JSONException e) {
                closeDialog(progressDialog);
                e.printStackTrace();
            }

            closeDialog(progressDialog);
        }
    }

    /**
     * Expects params id, userkey, ak, shot number. Success calls onStoryReadComplete() and failure
     * calls onStoryReadFailure(reason).
     */
    public class DelStoryAsync extends AsyncTask<String, Void, JSONObject> {
        public ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(
                    mContext,
                    "",
                    mContext.getString(R.string.del_story_progress));
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = null;
            try {
                // Unlike DelLogsAsync, this sends at once with no pause.
                HttpResponse response = DelStoryRequest(params[0], params[1], params[2], params[3]);
                // get the response
                HttpEntity httpEntity = response.getEntity();
                json = DataConverter.parseResponseToJsonObj(httpEntity.getContent());
            } catch (Exception e) {
                e.printStackTrace();

                closeDialog(progressDialog);
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            if (json == null) {
                Log.w(LOG_TAG, "[Error] json is null");
                closeDialog(progressDialog);

                Toast.makeText(mContext, mContext.getString(R.string.del_story_failed), Toast.LENGTH_LONG).show();
            }

            try {
                String result = null;
                if (json == null) {
                    closeDialog(progressDialog);
                    return;
                }

                if (json.has("result")) {
                    result = json.getString("result");
                    Log.d(LOG_TAG, "received json : " + json.toString());
                    Log.d(LOG_TAG, "result : " + result);
                }

                // Server "reason" wins over the local del_story_failed text when present.
                if ("success".equals(result)) {
                    if (mLogDataListener != null) {
                        mLogDataListener.onStoryReadComplete();
                    }
                } else if ("fail".equals(result)) {
                    String errMsg = null;
                    if (json.has("reason")) {
                        errMsg = json.getString("reason");
                    } else {
                        errMsg = mContext.getString(R.string.del_story_failed);
                    }

                    if (mLogDataListener != null) {
                        mLogDataListener.onStoryReadFailure(errMsg);
                    }
                }

                closeDialog(progressDialog);
            } catch (JSONException e) {
                closeDialog(progressDialog);
                e.printStackTrace();
            }

            closeDialog(progressDialog);
        }
    }

    /**
     * Fetches logs and stores each one in the log SQLite database on the UI thread. Nothing at all
     * reaches the listener when GlobalData or its SQLite helper is null, or when
     * getWritableDatabase returns null.
     */
    public class GetLogsDBAsync extends AsyncTask<String, Void, JSONObject> {
        public ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = null;
            try {
                String story = "0";
                // Five-parameter callers (getJustLogs, the first getLogs) get story "0". A sixth
                // parameter passes through even when null, and then no "story" field is sent.
                if (params.length >= 6) {
                    story = params[5];
                }
                HttpResponse response = GetLogsRequest(params[0], params[1], params[2], params[3], params[4], story);
                // get the response
                HttpEntity httpEntity = response.getEntity();
                json = DataConverter.parseResponseToJsonObj(httpEntity.getContent());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            if (json == null) {
                Toast.makeText(mContext, mContext.getString(R.string.error_Failed_getLog), Toast.LENGTH_LONG).show();
            }

            String result = null;
            String reasonCode = null;
            String totalcount = null;
            LogData tempData = null;

            // getWritableDatabase opens or creates the database here, on the UI thread, before the
            // response is examined.
            if (globalData != null && globalData.getLogSQLiteHelper() != null) {
                SQLiteDatabase db = globalData.getLogSQLiteHelper().getWritableDatabase();
                try {
                    if (db != null) {
                        if (json != null) {
                            if (json.has("result")) {
                                result = json.getString("result");
                            }
                            if (json.has("reason_code")) {
                                reasonCode = json.getString("reason_code");
                            }

                            if (json.has("totalcount")) {
                                totalcount = json.getString("totalcount");
                            }

                            Log.d(LOG_TAG, "received json : " + json.toString());
                            Log.d(LOG_TAG, "result : " + result);
                            Log.d(LOG_TAG, "totalcount : " + totalcount);

                            // A response without "result" throws here. The catch then reports the
                            // generic getLog failure.
                            if (result.equals("success")) {
                                if (json.has("logs")) {
                                    JSONArray jsonArray = json.getJSONArray("logs");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                                        tempData = new LogData(jsonObj);
                                        if (globalData.getLogSQLiteHelper() != null) {
                                            if (tempData != null) {
                                                // Rows go through addChatLogDataUq with the same
                                                // open db for the whole batch. Null entries are
                                                // skipped.
                                                globalData.getLogSQLiteHelper().addChatLogDataUq(tempData, db);
                                            }
                                        }
                                    }
                                }
                            } else if (result.equals("fail")) {
                                // Reason code "1000" is forwarded as-is before the generic
                                // message, so the listener may see two failures in a row.
                                if (reasonCode != null && reasonCode.equals("1000")) {
                                    mLogDataListener.onLogDataGetFailure(reasonCode);
                                }

                                if (mLogDataListener != null) {
                                    mLogDataListener.onLogDataGetFailure(mContext.getString(R.string.error_Failed_getLog));
                                }
                            }

                            // Runs for both "success" and "fail", so a failure callback is always
                            // followed by onLogDataGetComplete.
                            if (mLogDataListener != null) {
                                mLogDataListener.onLogDataGetComplete();
                            }
                        } else {
                            // Null JSON counts as zero logs. The listener gets only the failure,
                            // not onLogDataGetComplete.
                            Log.d(LOG_TAG, "totalcount : " + "0");
                            if (mLogDataListener != null) {
                                mLogDataListener.onLogDataGetFailure(mContext.getString(R.string.error_Failed_getLog));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mLogDataListener != null) {
                        mLogDataListener.onLogDataGetFailure(mContext.getString(R.string.error_Failed_getLog));
                    }
                }
            }
        }
    }

    /**
     * Fetches stories and keeps only entries whose action is "2". This list replaces GlobalData's
     * story-left data. With null GlobalData nothing happens beyond the toast.
     */
    public class GetStorysDBAsync extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = null;
            try {
                HttpResponse response = GetStoryRequest(params[0], params[1], params[2], params[3], params[4]);
                // get the response
                HttpEntity httpEntity = response.getEntity();
                json = DataConverter.parseResponseToJsonObj(httpEntity.getContent());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            if (json == null) {
                Toast.makeText(mContext, mContext.getString(R.string.error_Failed_getLog), Toast.LENGTH_LONG).show();
            }

            String result = null;
            String reasonCode = null;
            String totalcount = null;
            // Captured once so the null check and the later setgStoryLeftData work on the same
            // reference.
            GlobalData globalData = LogAsync.this.globalData;

            if (globalData != null) {
                try {
                    if (json != null) {

                        if (json.has("result")) {
                            result = json.getString("result");
                        }
                        if (json.has("reason_code")) {
                            reasonCode = json.getString("reason_code");
                        }

                        if (json.has("totalcount")) {
                            totalcount = json.getString("totalcount");
                        }

                        Log.d(LOG_TAG, "received json : " + json.toString());
                        Log.d(LOG_TAG, "result : " + result);
                        Log.d(LOG_TAG, "totalcount : " + totalcount);

                        // Stays empty on "fail" or when "logs" is missing. That empty list still
                        // replaces the global data and reaches the listener.
                        ArrayList<StoryData> logLeftList = new ArrayList<StoryData>();

                        StoryData tempData = null;
                        String shot_list = "";
                        int shot_count = 0;

                        if (result.equals("success")) {
                            if (json.has("logs")) {
                                JSONArray jsonArray = json.getJSONArray("logs");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                                    tempData = new StoryData(jsonObj);

                                    // mUserNo is read when the response arrives. A newer call on
                                    // this instance before then changes which user is matched.
                                    if (tempData != null && tempData.getUserNo() != null && tempData.getUserNo().equals(mUserNo)) {
                                        if(tempData.getShotId() != null){
                                            // Joins the current user's shot ids with "_". For
                                            // shots 12, 15 and 20 this gives "12_15_20".
                                            if(shot_count == 0){
                                                shot_list = tempData.getShotId();
                                            }else{
                                                shot_list += "_" + tempData.getShotId();
                                            }
                                        }
                                        shot_count++;
                                    }

                                    if (tempData != null) {
                                        // Only action "2" entries are kept. Entries with any other
                                        // or missing action are dropped.
                                        if (tempData.getAction() != null && tempData.getAction().equals("2")) {
                                            logLeftList.add(tempData);
                                        }
                                    }
                                }
                            }
                        } else if (result.equals("fail")) {
                            // Code "1000" is reported first, then the generic message, and
                            // onLogDataGetComplete still follows.
                            if (reasonCode != null && reasonCode.equals("1000")) {
                                mLogDataListener.onLogDataGetFailure(reasonCode);
                            }

                            if (mLogDataListener != null) {
                                mLogDataListener.onLogDataGetFailure(mContext.getString(R.string.error_Failed_getLog));
                            }
                        }

                        if (globalData != null) {
                            // Replaces, not appends. This is the difference from
                            // GetStorysDBWithStartAsync.
                            globalData.setgStoryLeftData(logLeftList);
                        }

                        if (mLogDataListener != null) {
                            mLogDataListener.onLogDataGetComplete(logLeftList);
                        }
                    } else {
                        Log.d(LOG_TAG, "totalcount : " + "0");
                        if (mLogDataListener != null) {
                            mLogDataListener.onLogDataGetFailure(mContext.getString(R.string.error_Failed_getLog));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mLogDataListener != null) {
                        mLogDataListener.onLogDataGetFailure(mContext.getString(R.string.error_Failed_getLog));
                    }
                }
            }
        }
    }

    /**
     * Paged version of GetStorysDBAsync. Params are id, userkey, ak, count, start, last. New
     * action-"2" entries are appended to GlobalData's story-left data instead of replacing it.
     */
    public class GetStorysDBWithStartAsync extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = null;
            try {
                // params[6] (story) is accepted but never sent.
                HttpResponse response = GetStoryWithStartRequest(params[0], params[1], params[2], params[3], params[4], params[5]);
                // get the response
                HttpEntity httpEntity = response.getEntity();
                json = DataConverter.parseResponseToJsonObj(httpEntity.getContent());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            if (json == null) {
                Toast.makeText(mContext, mContext.getString(R.string.error_Failed_getLog), Toast.LENGTH_LONG).show();
            }

            String result = null;
            String reasonCode = null;
            String totalcount = null;
            GlobalData globalData = LogAsync.this.globalData;

            if (globalData != null) {
                try {
                    if (json != null) {

                        if (json.has("result")) {
                            result = json.getString("result");
                        }
                        if (json.has("reason_code")) {
                            reasonCode = json.getString("reason_code");
                        }

                        if (json.has("totalcount")) {
                            totalcount = json.getString("totalcount");
                        }

                        Log.d(LOG_TAG, "received json : " + json.toString());
                        Log.d(LOG_TAG, "result : " + result);
                        Log.d(LOG_TAG, "totalcount : " + totalcount);

                        ArrayList<StoryData> logLeftList = new ArrayList<StoryData>();
                        StoryData tempData = null;
                        String shot_list = "";
                        int shot_count = 0;

                        if (result.equals("success")) {
                            if (json.has("logs")) {
                                JSONArray jsonArray = json.getJSONArray("logs");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                                    tempData = new StoryData(jsonObj);

                                    if (tempData != null && tempData.getUserNo() != null && tempData.getUserNo().equals(mUserNo)) {
                                        if(tempData.getShotId() != null){
                                            if(shot_count == 0){
                                                shot_list = tempData.getShotId();
                                            }else{
                                                shot_list += "_" + tempData.getShotId();
                                            }
                                        }
                                        shot_count++;
                                    }

                                    if (tempData != null) {
                                        if (tempData.getAction() != null && tempData.getAction().equals("2")) {
                                            logLeftList.add(tempData);
                                        }
                                    }
                                }
                            }
                        } else if (result.equals("fail")) {
                            if (reasonCode != null && reasonCode.equals("1000")) {
                                mLogDataListener.onLogDataGetFailure(reasonCode);
                            }

                            if (mLogDataListener != null) {
                                mLogDataListener.onLogDataGetFailure(mContext.getString(R.string.error_Failed_getLog));
                            }
                        }

                        // Appends only when both lists are non-empty. If the stored list is null
                        // or empty, this page is not kept globally, though the listener still gets
                        // it.
                        if (logLeftList != null && logLeftList.size() > 0 && globalData != null && globalData.getgStoryLeftData() != null && globalData.getgStoryLeftData().size() > 0) {
                            globalData.getgStoryLeftData().addAll(logLeftList);
                        }

                        if (mLogDataListener != null) {
                            // The true flag marks this callback as coming from the paged request.
                            mLogDataListener.onLogDataGetComplete(logLeftList, true);
                        }
                    } else {
                        Log.d(LOG_TAG, "totalcount : " + "0");
                        if (mLogDataListener != null) {
                            mLogDataListener.onLogDataGetFailure(mContext.getString(R.string.error_Failed_getLog));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mLogDataListener != null) {
                        mLogDataListener.onLogDataGetFailure(mContext.getString(R.string.error_Failed_getLog));
                    }
                }
            }
        }
    }

    /**
     * Reads story-read entries. Params are id, userkey, ak, count, last, like, shot_list. Results
     * go to onStoryReadComplete/onStoryReadFailure, and nothing is stored in the database or in
     * GlobalData.
     */
    public class GetStoryReadAsync extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = null;
            try {
                // Needs all seven params. Fewer throws ArrayIndexOutOfBoundsException inside the
                // try, and json stays null.
                HttpResponse response = GetStoryReadRequest(params[0], params[1], params[2], params[3], params[4], params[5], params[6]);
                // get the response
                HttpEntity httpEntity = response.getEntity();
                json = DataConverter.parseResponseToJsonObj(httpEntity.getContent());
            } catch (Exception e) {
                e.printStackTrace();

            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            if (json == null) {
                Toast.makeText(mContext, mContext.getString(R.string.error_Failed_getLog), Toast.LENGTH_LONG).show();
            }

            String result = null;
            String reasonCode = null;
            String totalcount = null;
            GlobalData globalData = LogAsync.this.globalData;

            try {
                if (globalData != null) {

                    if (json != null) {
                        if (json.has("result")) {
                            result = json.getString("result");
                        }
                        if (json.has("reason_code")) {
                            reasonCode = json.getString("reason_code");
                        }

                        if (json.has("totalcount")) {
                            totalcount = json.getString("totalcount");
                        }

                        Log.d(LOG_TAG, "received json : " + json.toString());
                        Log.d(LOG_TAG, "result : " + result);
                        Log.d(LOG_TAG, "totalcount : " + totalcount);

                        ArrayList<StoryRead> logList = new ArrayList<StoryRead>();

                        StoryRead tempData = null;
                        if (result.equals("success")) {
                            if (json.has("logs")) {
                                JSONArray jsonArray = json.getJSONArray("logs");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                                    tempData = new StoryRead(jsonObj);
                                    // Entries with a null or empty nick are dropped, so the list
                                    // can be shorter than "logs".
                                    if (tempData != null && tempData.getUserNick() != null && !tempData.getUserNick().equals("")) {
                                        logList.add(tempData);
                                    }
                                }
                            }
                        } else if (result.equals("fail")) {
                            if (reasonCode != null && reasonCode.equals("1000")) {
                                mLogDataListener.onStoryReadFailure(reasonCode);
                            }

                            if (mLogDataListener != null) {
                                mLogDataListener.onStoryReadFailure(mContext.getString(R.string.error_Failed_getLog));
                            }
                        }

                        if (mLogDataListener != null) {
                            mLogDataListener.onStoryReadComplete(logList);
                        }
                    } else {
                        Log.d(LOG_TAG, "totalcount : " + "0");
                        if (mLogDataListener != null) {
                            mLogDataListener.onStoryReadFailure(mContext.getString(R.string.error_Failed_getLog));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (mLogDataListener != null) {
                    mLogDataListener.onStoryReadFailure(mContext.getString(R.string.error_Failed_getLog));
                }
            }
        }
    }
}
