package com.priravan.pictalk.listener;

public interface StoryListener {
    /**
     * The two-string form passes the read and like counts. Failure is overloaded, with and without
     * a message.
     */
    public void onModStoryComplete(String readCount, String likeCount);
    public void onModStoryComplete();
    public void onModShotFailure(String msg);
    public void onModShotFailure();
}
