package com.priravan.pictalk.listener;

public interface StoryListener {
    /**
     * The two-string form passes an old and a new number. Failure is overloaded, with and without
     * a message.
     */
    public void onModStoryComplete(String oldNo, String newNo);
    public void onModStoryComplete();
    public void onModShotFailure(String msg);
    public void onModShotFailure();
}
