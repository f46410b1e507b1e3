/*
 * Holds one friend row, built from JSON or by hand, plus flags that never come from JSON:
 * phoneAddress, checked and sendChecked. Every JSON key is optional, and a missing one leaves its
 * field null, except the nick.
 */
package com.priravan.pictalk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the friends list: a getfriend "friends" item or a friends table row (same keys), or a
 * phone-book contact ({id, usernick, phone} with setPhoneAddress(true)).
 */
public class FriendsListData {

	private String id;
	private String userNo;
	/**
	 * Initialised at the field, so both constructors start with a non-null nick.
	 */
	private String userNick = "";
	private String pic;
	private String pic_s;
	private String created;
	private String updated;
	private String phone;

	private boolean phoneAddress;
	private boolean checked;
	private boolean sendChecked;

	/**
	 * A row filled in by hand through the setters. isEmpty is only there to match the shape of
	 * RecommendListData(boolean).
	 */
	public FriendsListData(boolean isEmpty) {
	}

	/** The nick stays "" when the JSON has none, as the list is sorted by it. */
	public FriendsListData(JSONObject json) throws JSONException {
		// Values are read with getString, so a JSON number comes back as its text: "userno":7
		// gives "7".
		if (json.has("id"))
			id = json.getString("id");
		if (json.has("userno"))
			userNo = json.getString("userno");
		if (json.has("usernick"))
			userNick = json.getString("usernick");
		if (json.has("pic"))
			pic = json.getString("pic");
		if (json.has("pic_s"))
			pic_s = json.getString("pic_s");
		if (json.has("created"))
			created = json.getString("created");
		if (json.has("updated"))
			updated = json.getString("updated");
		if (json.has("phone"))
			phone = json.getString("phone");
	}

	public String getId() {
		return id;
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

	public String getCreated() {
		return created;
	}

	public String getUpdated() {
		return updated;
	}

	public String getPhone() {
		return phone;
	}

	/**
	 * phoneAddress is never set from JSON; only setPhoneAddress marks a row as a phone-book entry.
	 */
	public boolean isPhoneAddress() {
		return phoneAddress;
	}

	public void setPhoneAddress(boolean phoneAddress) {
		this.phoneAddress = phoneAddress;
	}

	/**
	 * checked and sendChecked are independent flags, and both start false.
	 */
	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isSendChecked() {
		return sendChecked;
	}

	public void setSendChecked(boolean sendChecked) {
		this.sendChecked = sendChecked;
	}
}
