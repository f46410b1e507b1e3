package com.priravan.pictalk.listener;

/**
 * Each change has a Complete and a Failure callback. Only onModPassComplete carries a message on
 * success, and the config values arrive as strings.
 */
public interface ConfigListener {
    public void onModNickComplete();
    public void onModNickFailure(String msg);
    public void onModPhoneComplete();
    public void onModPhoneFailure(String msg);
    public void onModPassComplete(String msg);
    public void onModPassFailure(String msg);
    public void onModPointComplete();
    public void onModPointFailure(String msg);
    public void onModConfigComplete();
    public void onModConfigFailure();
    public void onModRecommendComplete();
    public void onModRecommendFailure(String msg);
    public void onGetConfigComplete(String push, String auto, String delyn);
    public void onGetConfigFailure();
}
