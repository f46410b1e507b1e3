/*
 * Parses one sound item from JSON and then serves as its row's mutable state. The server fields
 * stay fixed, except dataUrl. The local file paths and the play flag are set by the screen as it
 * downloads and plays the sound. A missing key leaves its field null.
 */
package com.priravan.pictalk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sound of the dubbing library: a getsoundlist "sound_list" item (id, group_no, title, url: the
 * sound to play, dataurl: its dub data file, user_no, user_nick), plus the local state of the
 * sound screen: playing, and the downloaded sound and data files.
 */
public class SoundList {

	private String id;
	private String groupNo;
	private String title;
	private String url;
	private String dataUrl;
	private String userNo;
	private String userNick;
	/**
	 * The constructor never sets either local path, so a fresh item reads as not selected and not
	 * downloaded.
	 */
	private String soundFileFullPath;
	private String dataFileFullPath;
	/**
	 * play starts false. Nothing here clears it on other items, so keeping only one sound playing
	 * is up to the caller.
	 */
	private boolean play;

	public SoundList(JSONObject json) throws JSONException {
		if (json.has("id"))
			id = json.getString("id");
		if (json.has("group_no"))
			groupNo = json.getString("group_no");
		if (json.has("title"))
			title = json.getString("title");
		if (json.has("url"))
			url = json.getString("url");
		if (json.has("dataurl"))
			dataUrl = json.getString("dataurl");
		if (json.has("user_no"))
			userNo = json.getString("user_no");
		if (json.has("user_nick"))
			userNick = json.getString("user_nick");
	}

	public String getId() {
		return id;
	}

	public String getGroupNo() {
		return groupNo;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getDataUrl() {
		return dataUrl;
	}

	/**
	 * dataUrl is the only server field that can be replaced after parsing.
	 */
	public void setDataUrl(String dataUrl) {
		this.dataUrl = dataUrl;
	}

	public String getUserNo() {
		return userNo;
	}

	public String getUserNick() {
		return userNick;
	}

	/** The downloaded sound; non-null means the sound is selected. */
	public String getSoundFileFullPath() {
		return soundFileFullPath;
	}

	public void setSoundFileFullPath(String soundFileFullPath) {
		this.soundFileFullPath = soundFileFullPath;
	}

	public String getDataFileFullPath() {
		return dataFileFullPath;
	}

	public void setDataFileFullPath(String dataFileFullPath) {
		this.dataFileFullPath = dataFileFullPath;
	}

	public boolean isPlay() {
		return play;
	}

	public void setPlay(boolean play) {
		this.play = play;
	}
}
