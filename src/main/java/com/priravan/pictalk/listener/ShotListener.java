package com.priravan.pictalk.listener;

public interface ShotListener {
    /**
     * Failure is overloaded, with and without a message, and implementers must define both.
     */
    public void onShotComplete();
    public void onShotFailure(String msg);
    public void onShotFailure();
}
