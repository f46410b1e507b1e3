package com.priravan.pictalk.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This object is serializable, so every field type must be too. That is why the lists are declared
 * as ArrayList and not as List.
 */
public class SendFriendsData implements Serializable
{
	/**
	 * Keep this value fixed. Changing it makes instances serialized earlier fail to read back.
	 */
	private static final long serialVersionUID = 7412770683610683598L;
	
	private String id;
	private String userNo;
	private String ak;
	private String picDel;
	/**
	 * Setters store the caller's array or list itself, with no copy. Getters hand back that same
	 * reference. Nothing here ties friendsId and friendsNick to the same length.
	 */
	private String[] friendsId;
	private String[] friendsNick;
	private String second;
	private String sendObjectUrl;
	private String created;
	/**
	 * Defaults for a new instance: sendStatus 0, bToast true, and the bSound, bVideo, bWeb and
	 * bStory flags false. All other reference fields start null.
	 */
	private int sendStatus = 0;
	private String userKey;
	private String filePath;
	private String shotCode;
	private String fileType;
	private String userNick;
	private String text;
	private boolean bToast = true;
	private String sendSoundUrl;
	private String soundFilePath;
	
	private boolean bSound = false;
	private boolean bVideo = false;
	private boolean bWeb = false;
	
	/**
	 * webCount is stored on its own. This class never derives it from webFriendsPhoneList or
	 * webViewUrlList, and never checks it against their sizes.
	 */
	private int webCount = 0;
	private ArrayList<String> webFriendsPhoneList;
	private ArrayList<String> webViewUrlList;
	private String timeout;
	/**
	 * bStory has no initializer, so it starts false like the other flags.
	 */
	private boolean bStory;
	

	private String videoPath;
	
	private String sendVideoUrl;
	private String sendThumbUrl;
	private String thumbFilePath;
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUserNo() {
		return userNo;
	}
	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}
	public String getAk() {
		return ak;
	}
	public void setAk(String ak) {
		this.ak = ak;
	}
	public String getPicDel() {
		return picDel;
	}
	public void setPicDel(String picDel) {
		this.picDel = picDel;
	}
	public String[] getFriendsId() {
		return friendsId;
	}
	public void setFriendsId(String[] friendsId) {
		this.friendsId = friendsId;
	}
	public String[] getFriendsNick() {
		return friendsNick;
	}
	public void setFriendsNick(String[] friendsNick) {
		this.friendsNick = friendsNick;
	}
	public String getSecond() {
		return second;
	}
	public void setSecond(String second) {
		this.second = second;
	}
	public String getSendObjectUrl() {
		return sendObjectUrl;
	}
	public void setSendObjectUrl(String sendObjectUrl) {
		this.sendObjectUrl = sendObjectUrl;
	}
	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	public int getSendStatus() {
		return sendStatus;
	}
	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}
	public String getUserKey() {
		return userKey;
	}
	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getShotCode() {
		return shotCode;
	}
	public void setShotCode(String shotCode) {
		this.shotCode = shotCode;
	}
	public String getFileType() {
		return fileType;
	}
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	public String getUserNick() {
		return userNick;
	}
	public void setUserNick(String userNick) {
		this.userNick = userNick;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public boolean isbToast() {
		return bToast;
	}
	public void setbToast(boolean bToast) {
		this.bToast = bToast;
	}
	public String getSendSoundUrl() {
		return sendSoundUrl;
	}
	public void setSendSoundUrl(String sendSoundUrl) {
		this.sendSoundUrl = sendSoundUrl;
	}
	public String getSoundFilePath() {
		return soundFilePath;
	}
	public void setSoundFilePath(String soundFilePath) {
		this.soundFilePath = soundFilePath;
	}
	public boolean isbSound() {
		return bSound;
	}
	public void setbSound(boolean bSound) {
		this.bSound = bSound;
	}
	public boolean isbWeb() {
		return bWeb;
	}
	public void setbWeb(boolean bWeb) {
		this.bWeb = bWeb;
	}
	public int getWebCount() {
		return webCount;
	}
	public void setWebCount(int webCount) {
		this.webCount = webCount;
	}
	public ArrayList<String> getWebFriendsPhoneList() {
		return webFriendsPhoneList;
	}
	public void setWebFriendsPhoneList(ArrayList<String> webFriendsPhoneList) {
		this.webFriendsPhoneList = webFriendsPhoneList;
	}
	public ArrayList<String> getWebViewUrlList() {
		return webViewUrlList;
	}
	public void setWebViewUrlList(ArrayList<String> webViewUrlList) {
		this.webViewUrlList = webViewUrlList;
	}
	public String getTimeout() {
		return timeout;
	}
	public void setTimeout(String timeout) {
		this.timeout = timeout;
	}
	public boolean isbStory() {
		return bStory;
	}
	public void setbStory(boolean bStory) {
		this.bStory = bStory;
	}
	public String getSendVideoUrl() {
		return sendVideoUrl;
	}
	public void setSendVideoUrl(String sendVideoUrl) {
		this.sendVideoUrl = sendVideoUrl;
	}
	public String getVideoPath() {
		return videoPath;
	}
	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}
	public boolean isbVideo() {
		return bVideo;
	}
	public void setbVideo(boolean bVideo) {
		this.bVideo = bVideo;
	}
	public String getSendThumbUrl() {
		return sendThumbUrl;
	}
	public void setSendThumbUrl(String sendThumbUrl) {
		this.sendThumbUrl = sendThumbUrl;
	}
	public String getThumbFilePath() {
		return thumbFilePath;
	}
	public void setThumbFilePath(String thumbFilePath) {
		this.thumbFilePath = thumbFilePath;
	}
}
