package com.priravan.pictalk.listener;

/**
 * Several results are overloaded, with and without an argument, such as failure with or without
 * error text. Implementers must define every overload.
 */
public interface FriendsListener {
    public void onGetFriendsComplete();
    public void onGetFriendsFailure(String error);
    public void onGetFriendsFailure();
    public void onGetPhoneFriendsComplete(Integer size);
    public void onGetPhoneFriendsComplete();
    public void onGetPhoneFriendsFailure();
    public void onAddFriendsComplete();
    public void onAddFriendsFailure();
    public void onModFriendsListener(String userNo, String userKey, String authKey, String friendNo);
    public void onModFriendsComplete();
    public void onModFriendsFailure();
    public void onDelFriendsComplete(String friendNo);
    public void onDelFriendsFailure();
    public void onDelPendFriendsComplete();
    public void onDelPendFriendsFailure();
}
