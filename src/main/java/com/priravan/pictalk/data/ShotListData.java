package com.priravan.pictalk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a shot list, parsed from a JSON object.
 */
public class ShotListData
{
	private String rcIndex;
	private String userIndex;
	
	private String comment;
	private String writer_userinfo;
	private String text;
	private String updated;
	
	private String vote;
    private boolean btnEnable;
	
	private WriterProfile profile;
	
	/**
	 * Missing keys leave their fields null. comment is never read from JSON and is only set
	 * through setComment.
	 */
	public ShotListData(JSONObject json) throws JSONException
    {
		if (json.has("writer_userinfo"))
			writer_userinfo = json.getString("writer_userinfo");
		if (json.has("text"))
			text = json.getString("text");
		if (json.has("updated"))
			updated = json.getString("updated");
		if (json.has("vote"))
			vote = json.getString("vote");
			
		if (json.has("rc_index"))
			setRcIndex(json.getString("rc_index"));
		
		if (json.has("user_index"))
			setUserIndex(json.getString("user_index"));
		
		// Without writer_profile, profile stays null, so check it before reading the writer's name
		// or images.
		if (json.has("writer_profile"))
			profile = new WriterProfile(json.getJSONObject("writer_profile"));

        // Every freshly parsed entry starts with its button enabled.
        btnEnable = true;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getWriter_userinfo() {
		return writer_userinfo;
	}

	public void setWriter_userinfo(String writer_userinfo) {
		this.writer_userinfo = writer_userinfo;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUpdated() {
		return updated;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}

	public String getVote() {
		return vote;
	}

	public void setVote(String vote) {
		this.vote = vote;
	}

	public WriterProfile getProfile() {
		return profile;
	}

	public void setProfile(WriterProfile profile) {
		this.profile = profile;
	}

	public String getRcIndex() {
		return rcIndex;
	}

	public void setRcIndex(String rcIndex) {
		this.rcIndex = rcIndex;
	}

	public String getUserIndex() {
		return userIndex;
	}

	public void setUserIndex(String userIndex) {
		this.userIndex = userIndex;
	}

    public boolean isBtnEnable() {
        return btnEnable;
    }

    public void setBtnEnable(boolean btnEnable) {
        this.btnEnable = btnEnable;
    }

    /**
     * This is a non-static inner class, so code outside ShotListData can only create it through an
     * existing instance, as shot.new WriterProfile(json).
     */
    public class WriterProfile
	{
		private String user_index;
		private String name;
		private String nick;
		private String image1;
		private String image1_s;
		
		private String image2;
		private String image2_s;
		
		private String image3;
		private String image3_s;
		
		/**
		 * Each of the nine keys is read independently, so any field can be null. A full-size image
		 * can be present while its _s variant is absent, and the reverse.
		 */
		public WriterProfile(JSONObject json) throws JSONException
        {
			if (json.has("name"))
				name = json.getString("name");
			if (json.has("nick"))
				nick = json.getString("nick");
			if (json.has("user_index"))
				user_index = json.getString("user_index");
				
			
			if (json.has("image1_s"))
				image1_s = json.getString("image1_s");
			if (json.has("image2_s"))
				image2_s = json.getString("image2_s");
			if (json.has("image3_s"))
				image3_s = json.getString("image3_s");
			
			if (json.has("image1"))
				image1 = json.getString("image1");
			if (json.has("image2"))
				image2 = json.getString("image2");
			if (json.has("image3"))
				image3 = json.getString("image3");
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getNick() {
			return nick;
		}

		public void setNick(String nick) {
			this.nick = nick;
		}

		public String getUser_index() {
			return user_index;
		}

		public void setUser_index(String user_index) {
			this.user_index = user_index;
		}

		public String getImage1_s() {
			return image1_s;
		}

		public void setImage1_s(String image1_s) {
			this.image1_s = image1_s;
		}

		public String getImage2_s() {
			return image2_s;
		}

		public void setImage2_s(String image2_s) {
			this.image2_s = image2_s;
		}

		public String getImage3_s() {
			return image3_s;
		}

		public void setImage3_s(String image3_s) {
			this.image3_s = image3_s;
		}

		public String getImage1() {
			return image1;
		}

		public void setImage1(String image1) {
			this.image1 = image1;
		}

		public String getImage2() {
			return image2;
		}

		public void setImage2(String image2) {
			this.image2 = image2;
		}

		public String getImage3() {
			return image3;
		}

		public void setImage3(String image3) {
			this.image3 = image3;
		}
	}
}
