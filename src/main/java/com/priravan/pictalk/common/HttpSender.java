package com.priravan.pictalk.common;

import android.util.Log;

import com.priravan.pictalk.data.ServerData;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * 서버에 http 통신을 하는 함수
 * 빈번해서 한 클래스에서 관리 한다.
 */
public class HttpSender {
    /**
     * One client is shared by all calls. The timeouts set below change its params for every later
     * request too.
     */
    static HttpClient http = ServerData.getNewHttpClient();
    static String TAG = "HttpSender";

    /**
     * Posts UTF-8 form parameters and returns the "result" string from the JSON reply. Any failure
     * returns null, including an unparsable body or a missing "result". The status code is only
     * logged, never checked.
     */
    public static String doPostExecute(String targetURL, List<? extends NameValuePair> requestParameters) {
        String resultValue = null;
        int responseStatusCode = -1;
        JSONObject resultJson = null;

        Log.d(TAG, "request:" + targetURL + " param:" + requestParameters);

        try {
            HttpParams params = http.getParams();
            // Ten seconds to connect and ten seconds to wait for data.
            HttpConnectionParams.setConnectionTimeout(params, 10000);
            HttpConnectionParams.setSoTimeout(params, 10000);

            HttpPost httpPost = new HttpPost(targetURL);
            //Post파라미터를 지정한다.
            UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(requestParameters, HTTP.UTF_8);
            httpPost.setEntity(entityRequest);

            //서버에 요청하고 응답객체를 받는다.
            HttpResponse responseBody = http.execute(httpPost);
            //Http 요청응답코드 확인
            responseStatusCode = responseBody.getStatusLine().getStatusCode();
            Log.d(TAG, "response status:" + responseStatusCode);

            //서버에서 응답온 문자열을 사용하려면
            HttpEntity entity = responseBody.getEntity();

            resultJson = null;
            try {
                resultJson = DataConverter.parseResponseToJsonObj(entity.getContent());
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }

            Log.d(TAG, "received json : " + resultJson.toString());

            resultValue = resultJson.getString("result");

            Log.d(TAG, "result : " + resultValue);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return resultValue;
    }
}
