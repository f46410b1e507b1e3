/*
 * Public view references for one row, kept so a reused row needs no second lookup.
 */
package com.priravan.pictalk.viewholder;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of one received friend request row.
 */
public class FriendsPendListViewHolder {
    public ImageView img;
    public TextView title;
    public TextView subTitle;
    public ImageButton button;
}
