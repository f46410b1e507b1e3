package com.priravan.pictalk.common;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class DataConverter {

    /**
     * Reads the stream to its end and parses it as one JSON object. Returns null on a read or
     * parse failure, and does not close the stream.
     */
    public static JSONObject parseResponseToJsonObj(InputStream iStream) {
        JSONObject responseJsonBody = null;
        try {
            ByteArrayOutputStream sb = new ByteArrayOutputStream();
            byte[] b = new byte[4092];

            while (true) {
                int n = iStream.read(b);
                if (n == -1) {
                    break; // -1은 is.read(b)의 메소드값이 자리에 아무것도 들어 있지 않은
                    // 상태를 의미함.즉, 파일 다읽었다.
                }
                // Decoded once at the end (default charset), so a character split between reads stays whole.
                sb.write(b, 0, n);
            }

            String strHttpReturn = sb.toString();

            Log.d("parseResponse", "json parse result : " + iStream.toString());

            responseJsonBody = new JSONObject(strHttpReturn);

        } catch (JSONException e) {
            e.printStackTrace();
            responseJsonBody = null;
        } catch (Exception e) {
            e.printStackTrace();
            responseJsonBody = null;
        }
        return responseJsonBody;
    }
}
