package com.priravan.pictalk.viewholder;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priravan.pictalk.common.CustomTimer;

/**
 * Holds views and state for one entry. The fields are public, so direct writes and the setters
 * share the same slot, and nothing here clears them between uses.
 */
public class LogViewHolder {
    public ImageView img;
    public TextView nick;
    public TextView updated;
    public TextView action;
    /**
     * Defaults to false until set.
     */
    public boolean delete;
    public TextView timer;
    public CustomTimer customTimer;
    /**
     * Integer defaults to null, so unboxing it before it is set throws a NullPointerException.
     */
    public Integer showTime;
    public String fileName;
    public LinearLayout layout;
    public LinearLayout replyLayout;
    /**
     * logId, cancel, actionValue and progress have no accessors and are reached only through the
     * public fields.
     */
    public String logId;
    public Button reply;
    public Button cancel;
    /**
     * Integer defaults to null, so unboxing it before it is set throws a NullPointerException.
     */
    public Integer actionValue;
    public TextView iconText;
    public ProgressBar progress;

    public ImageView getImg() {
        return img;
    }

    public void setImg(ImageView img) {
        this.img = img;
    }

    public TextView getNick() {
        return nick;
    }

    public void setNick(TextView nick) {
        this.nick = nick;
    }

    public TextView getUpdated() {
        return updated;
    }

    public void setUpdated(TextView updated) {
        this.updated = updated;
    }

    public TextView getAction() {
        return action;
    }

    public void setAction(TextView action) {
        this.action = action;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public TextView getTimer() {
        return timer;
    }

    public void setTimer(TextView timer) {
        this.timer = timer;
    }

    public Integer getShowTime() {
        return showTime;
    }

    public void setShowTime(Integer showTime) {
        this.showTime = showTime;
    }

    public CustomTimer getCustomTimer() {
        return customTimer;
    }

    public void setCustomTimer(CustomTimer customTimer) {
        this.customTimer = customTimer;
    }

    public LinearLayout getLayout() {
        return layout;
    }

    public void setLayout(LinearLayout layout) {
        this.layout = layout;
    }

    public Button getReply() {
        return reply;
    }

    public void setReply(Button reply) {
        this.reply = reply;
    }

    public LinearLayout getReplyLayout() {
        return replyLayout;
    }

    public void setReplyLayout(LinearLayout replyLayout) {
        this.replyLayout = replyLayout;
    }

    public TextView getIconText() {
        return iconText;
    }

    public void setIconText(TextView iconText) {
        this.iconText = iconText;
    }
}
