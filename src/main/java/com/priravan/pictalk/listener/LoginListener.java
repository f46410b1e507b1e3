package com.priravan.pictalk.listener;

public interface LoginListener {
    /**
     * Neither callback carries data, so a failure gives no reason.
     */
    public void onLoginComplete();
    public void onLoginFailure();
}
