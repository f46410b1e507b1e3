/*
 * Extends the log-row parse with two more keys and reuses LogData's get and localPath. A missing
 * or JSON-null value therefore gives null, and the thumbnail's local path follows the same
 * files-dir naming.
 */
package com.priravan.pictalk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One story of the story grid: a getstory "logs" item, which has the keys of a log row plus the
 * author's profile picture ("pic") and the video thumbnail ("videothumbnail").
 */
public class StoryData extends LogData {

	private String pic;
	private String thumbFileName;
	private String thumbFileFullPath;

	public StoryData(JSONObject json) throws JSONException {
		super(json);
		// pic stays a URL; no local path is derived for it.
		pic = get(json, "pic");
		thumbFileName = get(json, "videothumbnail");
		thumbFileFullPath = localPath(thumbFileName);
	}

	public String getPic() {
		return pic;
	}

	public String getThumbFileName() {
		return thumbFileName;
	}

	/** Non-empty only when the story has a video thumbnail. */
	public String getThumbFileFullPath() {
		return thumbFileFullPath;
	}
}
