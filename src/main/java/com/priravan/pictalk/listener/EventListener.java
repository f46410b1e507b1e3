package com.priravan.pictalk.listener;

import java.util.ArrayList;

public interface EventListener {
    public void onGetEventComplete(String title, String link, String create);
    /**
     * The recommend count and the point arrive as plain ints, so they are never null.
     */
    public void onGetPointComplete(int recount, int point);
    public void onGetPointFailure(String msg);
    public void onGetKakaoMsgComplete(ArrayList<String> kakao);
    public void onGetKakaoMsgFailure(String msg);
    public void onFileDownloadComplete();
    public void onOpenEventPage();
}
