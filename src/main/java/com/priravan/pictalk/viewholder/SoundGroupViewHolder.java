/*
 * Keeps the author's number and nick with the row's views, so both can be read from the row
 * itself.
 */
package com.priravan.pictalk.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of one sound group row and its author's ids.
 */
public class SoundGroupViewHolder {
    public ImageView img;
    public TextView title;
    public TextView author;
    public String userNo;
    public String userNick;
}
