package com.priravan.pictalk.listener;

import android.view.MotionEvent;
import android.view.View;

public interface OnCustomTouchListener {
    /**
     * The returned value becomes the onTouch result, so true marks the touch as consumed.
     */
    boolean OnCustomTouch(View view, MotionEvent event, int position);
}
