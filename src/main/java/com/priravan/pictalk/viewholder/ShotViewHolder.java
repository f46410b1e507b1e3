/*
 * Public references to a shot row's image, title and checkbox, kept for reuse.
 */
package com.priravan.pictalk.viewholder;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of one shot list row.
 */
public class ShotViewHolder {
    public ImageView img;
    public TextView title;
    public CheckBox check;
}
