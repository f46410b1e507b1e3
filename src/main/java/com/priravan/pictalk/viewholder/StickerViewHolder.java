package com.priravan.pictalk.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

public class StickerViewHolder {
    public ImageView imageView;
    public TextView text;
}
