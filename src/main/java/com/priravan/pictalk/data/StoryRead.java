package com.priravan.pictalk.data;

import org.json.JSONObject;

/**
 * Built from one JSON object. A null object, or a missing key, leaves the matching field null.
 */
public class StoryRead {

    private String userNo;
    private String shotNo;
    private String userNick;

    public StoryRead(JSONObject json) {
        if (json != null) {
            try {
                if (json.has("user_no")) this.setUserNo(json.getString("user_no"));
                if (json.has("shot_no")) this.setShotNo(json.getString("shot_no"));
                if (json.has("user_nick")) this.setUserNick(json.getString("user_nick"));
            } catch (Exception e) {
                // If a getString call throws, fields read before it keep their values and later
                // ones stay null. The exception is only printed, never rethrown.
                e.printStackTrace();
            }
        }
    }

    public String getUserNo() {
        return userNo;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public String getShotNo() {
        return shotNo;
    }

    public void setShotNo(String shotNo) {
        this.shotNo = shotNo;
    }

    public String getUserNick() {
        return userNick;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }
}
