package com.priravan.pictalk.viewholder;

import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds views and ids for one entry. The fields are public, so direct writes and the setters share
 * the same slot, and nothing here clears them.
 */
public class FbFriendListViewHolder {
    public ImageView img;
    public TextView title;
    public TextView subtitle;
    public CheckBox check;
    public LinearLayout groupLayout;
    public TextView groupTitle;
    public ImageButton button;
    /**
     * userNo and userNick stay null until set. Nothing here derives them from the title or
     * subtitle views.
     */
    public String userNo;
    public String userNick;

    public ImageView getImg() {
        return img;
    }

    public void setImg(ImageView img) {
        this.img = img;
    }

    public TextView getTitle() {
        return title;
    }

    public void setTitle(TextView title) {
        this.title = title;
    }

    public CheckBox getCheck() {
        return check;
    }

    public void setCheck(CheckBox check) {
        this.check = check;
    }

    public LinearLayout getGroupLayout() {
        return groupLayout;
    }

    public void setGroupLayout(LinearLayout groupLayout) {
        this.groupLayout = groupLayout;
    }

    public TextView getGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(TextView groupTitle) {
        this.groupTitle = groupTitle;
    }

    public String getUserNo() {
        return userNo;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public TextView getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(TextView subtitle) {
        this.subtitle = subtitle;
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
