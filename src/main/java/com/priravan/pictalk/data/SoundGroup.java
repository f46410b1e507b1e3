/*
 * Parses one sound group from JSON. Each key is optional, and a missing one leaves its field null.
 * There are no setters, so the object is read-only after construction.
 */
package com.priravan.pictalk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A group of the dubbing sound library: a getsoundgroup "sound_group" item
 * (id, title, user_no, user_nick, icon: the icon's URL).
 */
public class SoundGroup {

	private String id;
	private String title;
	private String userNo;
	private String userNick;
	private String iconUrl;

	public SoundGroup(JSONObject json) throws JSONException {
		if (json.has("id"))
			id = json.getString("id");
		if (json.has("title"))
			title = json.getString("title");
		if (json.has("user_no"))
			userNo = json.getString("user_no");
		if (json.has("user_nick"))
			userNick = json.getString("user_nick");
		// The icon URL is kept as given; nothing here downloads it.
		if (json.has("icon"))
			iconUrl = json.getString("icon");
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUserNo() {
		return userNo;
	}

	public String getUserNick() {
		return userNick;
	}

	public String getIconUrl() {
		return iconUrl;
	}
}
