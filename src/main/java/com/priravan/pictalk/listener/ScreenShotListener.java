package com.priravan.pictalk.listener;

public interface ScreenShotListener {
    /**
     * Failure is overloaded, with and without a message, and implementers must define both.
     */
    public void onScreenShotComplete();
    public void onScreenShotFailure(String msg);
    public void onScreenShotFailure();
}
