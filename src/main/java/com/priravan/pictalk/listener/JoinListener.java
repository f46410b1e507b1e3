package com.priravan.pictalk.listener;

public interface JoinListener {
    /**
     * Neither callback carries data, so a failure gives no reason.
     */
    public void onJoinComplete();
    public void onJoinFailure();
}
