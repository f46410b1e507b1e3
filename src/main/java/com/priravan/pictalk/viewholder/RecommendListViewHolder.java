package com.priravan.pictalk.viewholder;

import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RecommendListViewHolder {
    public ImageView img;
    public TextView title;
    public TextView subtitle;
    public CheckBox check;
    public LinearLayout groupLayout;
    public TextView groupTitle;
    public String userNo;
    public ImageButton button;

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
}
