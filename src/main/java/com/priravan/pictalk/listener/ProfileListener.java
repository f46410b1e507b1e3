package com.priravan.pictalk.listener;

/**
 * Success passes a log id and a URL. Each failure is overloaded, with and without a message.
 */
public interface ProfileListener {
    public void onSendProfileImageComplete(String logId, String url);
    public void onSendProfileImageFailure(String msg);
    public void onSendProfileImageFailure();
    public void onSaveImageNameComplete(String logId, String url);
    public void onSaveImageNameFailure(String msg);
    public void onSaveImageNameFailure();
}
