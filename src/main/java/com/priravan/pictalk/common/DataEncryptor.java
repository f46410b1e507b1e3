package com.priravan.pictalk.common;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

/**
 * 지정한 해시 알고리즘으로 데이터를 해시하여
 * 16진수 문자열로 돌려준다.
 */
public class DataEncryptor {
    private String strEncData = "";
    private String strSRCData = "";
    private MessageDigest md;

    /**
     * strEncryptMethod is a MessageDigest algorithm name such as SHA-256. For an unknown name,
     * this returns the last result held by this instance, which starts as an empty string.
     */
    public String encrypt(String strData, String strEncryptMethod) {

        try {
            try {
                md = MessageDigest.getInstance(strEncryptMethod);

                md.reset();
                byte[] byData = strData.getBytes("UTF-8");
                md.update(byData, 0, byData.length);
                strEncData = byteToHex(md.digest());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } catch (NoSuchAlgorithmException e) {
            Log.d("Encryption", e.toString());
        }

        return strEncData;
    }

    private static String byteToHex(final byte[] hash) {
        Formatter fm = new Formatter();
        for (byte b : hash) {
            // Two lowercase hex digits per byte, so byte -1 gives ff.
            fm.format("%02x", b);
        }
        String result = fm.toString();
        fm.close();
        return result;
    }
}
