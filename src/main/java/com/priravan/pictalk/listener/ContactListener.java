package com.priravan.pictalk.listener;

public interface ContactListener {
    public void onAddFriendsListener(String userNo, String userKey, String authKey, String userNick);
    public void onSendContactComplete();
    /**
     * Failure is overloaded, with and without a message, and implementers must define both.
     */
    public void onSendContactFailure(String msg);
    public void onSendContactFailure();
}
