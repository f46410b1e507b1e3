/*
 * Keeps a sound row's two buttons, title and author views with the author's number and nick, all
 * public.
 */
package com.priravan.pictalk.viewholder;

import android.widget.Button;
import android.widget.TextView;

/**
 * Holds the views of one sound row and its author's ids.
 */
public class SoundListViewHolder {
    public Button button;
    public TextView title;
    public TextView author;
    public Button btnSelect;
    public String userNo;
    public String userNick;
}
