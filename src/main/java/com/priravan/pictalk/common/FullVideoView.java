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
     * Replaces VideoView's own measuring, which keeps the video's aspect ratio: the view takes the
     * size its parent offers.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
