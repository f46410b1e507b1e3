package com.priravan.pictalk.listener;

import android.widget.TextView;

public interface onTimerListener {
    /**
     * Seconds arrive as Integer, so unboxing a null value throws. The overloads add an optional
     * id and delete flag.
     */
    public void onTickExecute(TextView textView, Integer sec);
    public void onFinishExecute(TextView textView, Integer sec);
    public void onFinishExecute(TextView textView, Integer sec, String id);
    public void onFinishExecute(TextView textView, Integer sec, String id, boolean del);
    public void onTickExecute(TextView textView, Integer sec, String id);
}
