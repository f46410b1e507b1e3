package com.priravan.pictalk.common;

import android.content.Context;
import android.widget.VideoView;

public class FullVideoView extends VideoView {

    private Context mContext;

    public FullVideoView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * The empty override replaces VideoView's own measuring.
     */
    @Override
    protected void onMeasure(int left, int top) {
    }
}
