package com.priravan.pictalk.viewholder;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds views and ids for one entry. The fields are public, so direct writes and the setters share
 * the same slot, and nothing here clears them.
 */
public class FriendsListViewHolder {
    public ImageView img;
    public TextView title;
    public CheckBox check;
    public LinearLayout groupLayout;
    public TextView groupTitle;
    /**
     * Defaults to false until setSubButton or a direct write changes it.
     */
    public boolean subButton;
    /**
     * Stays null until set. Nothing here reads it from the views.
     */
    public String userNo;
    public ImageButton btnSmsInvite;
    public Button btnDel;
    public Button btnSendImage;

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

    public ImageButton getBtnSmsInvite() {
        return btnSmsInvite;
    }

    public void setBtnSmsInvite(ImageButton btnSmsInvite) {
        this.btnSmsInvite = btnSmsInvite;
    }

    public Button getBtnDel() {
        return btnDel;
    }

    public void setBtnDel(Button btnDel) {
        this.btnDel = btnDel;
    }

    public Button getBtnSendImage() {
        return btnSendImage;
    }

    public void setBtnSendImage(Button btnSendImage) {
        this.btnSendImage = btnSendImage;
    }

    public boolean isSubButton() {
        return subButton;
    }

    public void setSubButton(boolean subButton) {
        this.subButton = subButton;
    }
}
