package com.priravan.pictalk.viewholder;

import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Holds views and ids for one entry. The fields are public, so direct writes and the setters share
 * the same slot, and nothing here clears them.
 */
public class AutoFriendViewHolder {
    public TextView title;
    public ImageButton button;
    public String userNo;
    public String userNick;

    public TextView getTitle() {
        return title;
    }

    public void setTitle(TextView title) {
        this.title = title;
    }

    public String getUserNo() {
        return userNo;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public ImageButton getButton() {
        return button;
    }

    public void setButton(ImageButton button) {
        this.button = button;
    }

    public String getUserNick() {
        return userNick;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }
}
