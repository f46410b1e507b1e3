package com.priravan.pictalk.listener;

import android.view.MotionEvent;
import android.view.View;

/**
 * Forwards each touch to the callback, together with the position fixed at construction.
 */
public class CustomOnTouchListener implements View.OnTouchListener {

    private OnCustomTouchListener callback;
    private int position;

    public CustomOnTouchListener(OnCustomTouchListener listener, int pos) {
        position = pos;
        callback = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The callback's result is returned unchanged, so the callback decides whether the touch
        // is consumed.
        return callback.OnCustomTouch(view, event, position);
    }

}
