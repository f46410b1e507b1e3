/*
 * Parses a received request exactly like a friends row; the subclass adds nothing but its own
 * type.
 */
package com.priravan.pictalk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A friend request received: a getfriend "friends" item of pend "2", which has the keys of a
 * friends list row (userno is the requester).
 */
public class FriendsPendListData extends FriendsListData {

	public FriendsPendListData(JSONObject json) throws JSONException {
		super(json);
	}
}
