package com.priravan.pictalk.listener;

/**
 * Success passes the picture and its small version. Each failure is overloaded, with and without a message.
 */
public interface ProfileListener {
    public void onSendProfileImageComplete(String pic, String picS);
    public void onSendProfileImageFailure(String msg);
    public void onSendProfileImageFailure();
    public void onSaveImageNameComplete(String pic, String picS);
    public void onSaveImageNameFailure(String msg);
    public void onSaveImageNameFailure();
}
