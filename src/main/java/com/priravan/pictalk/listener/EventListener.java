package com.priravan.pictalk.listener;

import java.util.ArrayList;

public interface EventListener {
    public void onGetEventComplete(String logId, String shotNo, String eventUrl);
    /**
     * The point and its used flag arrive as plain ints, so they are never null.
     */
    public void onGetPointComplete(int point, int isUsed);
    public void onGetPointFailure(String msg);
    public void onGetKakaoMsgComplete(ArrayList<String> kakao);
    public void onGetKakaoMsgFailure(String msg);
    public void onFileDownloadComplete();
    public void onOpenEventPage();
}
