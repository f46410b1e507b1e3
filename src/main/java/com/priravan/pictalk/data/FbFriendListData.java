/*
 * Parses one friend object into fields. A missing key leaves its field null, and pic and pic_s
 * always end up holding the same URL.
 */
package com.priravan.pictalk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Facebook friend from the Graph "me/friends?fields=name, picture" data array: id, name and
 * picture (an object {"data": {"url"}} or, in older replies, the URL itself).
 */
public class FbFriendListData {

	private String userNo;
	private String userNick;
	private String pic;
	private String pic_s;

	/** graph tells that json is a Graph friend object; it is the only form read. */
	public FbFriendListData(JSONObject json, boolean graph) throws JSONException {
		if (json.has("id"))
			userNo = json.getString("id");
		if (json.has("name"))
			userNick = json.getString("name");
		// optJSONObject gives null when picture is a plain string, which sends parsing to the
		// string branch; both {"picture":"u"} and {"picture":{"data":{"url":"u"}}} give "u".
		JSONObject picture = json.optJSONObject("picture");
		if (picture != null && picture.optJSONObject("data") != null)
			pic_s = picture.getJSONObject("data").optString("url", null);
		else if (json.has("picture"))
			pic_s = json.getString("picture");
		pic = pic_s;
	}

	public String getUserNo() {
		return userNo;
	}

	public String getUserNick() {
		return userNick;
	}

	public String getPic() {
		return pic;
	}

	public String getPic_s() {
		return pic_s;
	}
}
