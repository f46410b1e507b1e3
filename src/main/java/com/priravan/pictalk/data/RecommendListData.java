package com.priravan.pictalk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the recommend list. The same type also serves as a group-title row or an empty
 * placeholder row, depending on its flags.
 */
public class RecommendListData 
{
	private boolean groupTitle;
	private boolean empty;
	private boolean sendChecked;
    private boolean checked;
    private String groupValue;
	
	private String userNo;
	private String userNick;
	private String pic;
	private String pic_s;
	private String phone;
	
	/**
	 * This builds a placeholder row. Only a true argument is stored, and false matches the field
	 * default anyway. All strings stay null here, groupValue included.
	 */
	public RecommendListData(boolean isEmpty)
    {
        if (isEmpty)
            this.empty = isEmpty;
    }
	
	/**
	 * A key missing from the JSON leaves its field null, so callers must expect null for any of
	 * the five values.
	 */
	public RecommendListData(JSONObject json) throws JSONException
	{
		if (json.has("user_no"))
			userNo = json.getString("user_no");
		if (json.has("user_nick"))
			userNick = json.getString("user_nick");
		if (json.has("pic"))
			pic = json.getString("pic");
		if (json.has("pic_s"))
			pic_s = json.getString("pic_s");
		if (json.has("phone"))
			phone = json.getString("phone");

        // groupValue starts as "" on this path but null from the placeholder constructor. The
        // empty and sendChecked flags keep their false defaults.
        checked = false;
        groupTitle = false;
        groupValue = "";
	}

    public boolean isGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(boolean groupTitle) {
        this.groupTitle = groupTitle;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public boolean isSendChecked() {
        return sendChecked;
    }

    public void setSendChecked(boolean sendChecked) {
        this.sendChecked = sendChecked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getGroupValue() {
        return groupValue;
    }

    public void setGroupValue(String groupValue) {
        this.groupValue = groupValue;
    }

    public String getUserNo() {
        return userNo;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public String getUserNick() {
        return userNick;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPic_s() {
        return pic_s;
    }

    public void setPic_s(String pic_s) {
        this.pic_s = pic_s;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
