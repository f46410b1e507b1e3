package com.priravan.pictalk.viewholder;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.pictalk.common.CustomTimer;
import com.priravan.pictalk.common.DynamicHeightImageView;
import com.priravan.pictalk.common.ProgressWheel;

import java.util.ArrayList;

/**
 * Holds views and state for one entry. The fields are public, so direct writes and the setters
 * share the same slot, and nothing here clears them between uses.
 */
public class StoryViewHolder {
    public ImageView profileImage;
    public DynamicHeightImageView img;
    public TextView nick;
    public TextView updated;
    public TextView action;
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
     * logId, cancel, actionValue, progress, likeCount and readCount have no accessors and are
     * reached only through the public fields.
     */
    public String logId;
    public Button reply;
    public Button cancel;
    public Integer actionValue;
    public ProgressWheel progress;
    /**
     * Both lists start null, not empty, so callers must check before iterating.
     */
    public ArrayList<String> files;
    public ArrayList<String> soundFiles;
    public LinearLayout groupLayout;
    public TextView groupTitle;
    /**
     * Counts are kept as strings. Arithmetic on them needs parsing, which throws on null or
     * non-numeric text.
     */
    public String likeCount;
    public String readCount;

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

    public ArrayList<String> getFiles() {
        return files;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through here.
     */
    public void setFiles(ArrayList<String> files) {
        this.files = files;
    }

    public ArrayList<String> getSoundFiles() {
        return soundFiles;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through here.
     */
    public void setSoundFiles(ArrayList<String> soundFiles) {
        this.soundFiles = soundFiles;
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

    public ImageView getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(ImageView profileImage) {
        this.profileImage = profileImage;
    }

    public DynamicHeightImageView getImg() {
        return img;
    }

    public void setImg(DynamicHeightImageView img) {
        this.img = img;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
