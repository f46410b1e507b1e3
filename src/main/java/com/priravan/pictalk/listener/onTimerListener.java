package com.priravan.pictalk.listener;

import android.widget.TextView;

public interface onTimerListener {
    /**
     * Seconds arrive as Integer, so unboxing a null value throws. The overloads add an optional
     * file name and delete flag.
     */
    public void onTickExecute(TextView textView, Integer sec);
    public void onFinishExecute(TextView textView, Integer sec);
    public void onFinishExecute(TextView textView, Integer sec, String fileName);
    public void onFinishExecute(TextView textView, Integer sec, String fileName, boolean del);
    public void onTickExecute(TextView textView, Integer sec, String fileName);
}
