/*
 * Parses a message-log or shot row from JSON and derives local file paths for its picture, sound
 * and video. It also holds per-row list state: download flags and a one-shot viewing countdown.
 * getmCountDownTimer builds the countdown lazily from mDecrTime, which setShowTime fills, and each
 * tick writes back the seconds left. A caller must set mBoolStartTimer before the timer ends, or
 * onFinish does nothing. mParams must be set before the end if the finish is to send modShot.
 */
package com.priravan.pictalk.data;

import org.json.JSONException;
import org.json.JSONObject;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.priravan.pictalk.async.ModShotAsync;
import com.priravan.pictalk.common.UtilImage;
import com.priravan.pictalk.listener.onTimerListener;

/**
 * One row of the message log (server getlog "logs" items and chat_logs rows, same keys). It also
 * carries the view countdown of a received shot, after the pattern of CustomTimer.
 */
public class LogData {

	/**
	 * dbId comes from the "_id" key and is separate from the server's "id".
	 */
	private String dbId;
	private String id;
	private String userNo;
	private String sendNo;
	private String recvNo;
	private String sendNick;
	private String recvNick;
	private String action;
	private String done;
	private String value;
	private String created;
	private String updated;
	private String fileName;
	private String showTime;
	private String shotId;
	private String fileFullPath;
	private String soundFileName;
	private String soundFileFullPath;
	private String videoFileName;
	private String videoFileFullPath;
	private String story;
	private boolean indb;

	/**
	 * Download flags set by whoever fetches the media; the constructor leaves both false.
	 */
	private boolean downIng;
	private boolean downComplete;

	// countdown state: seconds left, the row's timer view and who hears ticks and the end
	private boolean mBoolStartTimer;
	private boolean mBoolDelete;
	/**
	 * Seconds left: seeded by setShowTime, rewritten on each tick, and set to 0 at the end.
	 */
	private int mDecrTime;
	private CountDownTimer mCountDownTimer;
	/**
	 * modShot arguments, used only when there are at least five of them.
	 */
	private String[] mParams;
	private TextView mTimerTextView;
	private onTimerListener mOnTimerListener;

	public LogData() {
	}

	/**
	 * Media names are download URLs; their local copies go to the app's files dir under the URL's
	 * last segment, so the full paths are derived here and never read from the JSON.
	 */
	public LogData(JSONObject json) throws JSONException {
		dbId = get(json, "_id");
		id = get(json, "id");
		userNo = get(json, "userno");
		sendNo = get(json, "sendno");
		recvNo = get(json, "recvno");
		sendNick = get(json, "sendnick");
		recvNick = get(json, "recvnick");
		action = get(json, "action");
		done = get(json, "done");
		value = get(json, "value");
		created = get(json, "created");
		updated = get(json, "updated");
		fileName = get(json, "filename");
		// Goes through the setter so the countdown seconds are seeded from showtime during
		// parsing.
		setShowTime(get(json, "showtime"));
		shotId = get(json, "shotid");
		soundFileName = get(json, "soundfilename");
		videoFileName = get(json, "videofilename");
		story = get(json, "story");
		// Only a value whose text is "1" sets indb, so the number 1 counts but "true" doesn't.
		indb = "1".equals(get(json, "indb"));

		fileFullPath = localPath(fileName);
		soundFileFullPath = localPath(soundFileName);
		videoFileFullPath = localPath(videoFileName);
	}

	/** The value of key, or null when it is missing or JSON null. */
	static String get(JSONObject json, String key) throws JSONException {
		// isNull is true both for a missing key and for JSON null, so either case gives Java null
		// rather than the text "null".
		return json.isNull(key) ? null : json.getString(key);
	}

	/** Local file for a download URL: the files dir (app_files) plus the URL's last segment. */
	static String localPath(String url) {
		// Blank values and the literal "null" give no path. A value ending in "/a/b.jpg" maps to
		// the files dir plus "/b.jpg". A value with no '/' is kept whole, since lastIndexOf gives
		// -1 and substring then starts at 0.
		if (url == null || url.trim().length() == 0 || url.equals("null"))
			return null;
		// Needs GlobalData.Instance() to be available. Two URLs with the same last segment map to
		// the same local file.
		return UtilImage.getCachePath(GlobalData.Instance()) + "/" + url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * The countdown over showTime seconds. Ticks go to the listener; its end (also when onFinish
	 * is called directly) runs once, for a started timer only: it marks the row seen and deleted
	 * so it is not shown again, and sends modShot with the params as CustomTimer does.
	 */
	public CountDownTimer getmCountDownTimer() {
		// The timer is built once, from the seconds left at the first call; a later setShowTime
		// doesn't change its length.
		if (mCountDownTimer == null) {
			// A duration of 0 seconds gives a timer that goes straight to onFinish when started.
			mCountDownTimer = new CountDownTimer(mDecrTime * 1000L, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					// Integer division floors, so a 5 s timer's first tick, a few ms in, reports
					// 4.
					mDecrTime = (int) (millisUntilFinished / 1000);
					if (mOnTimerListener != null)
						mOnTimerListener.onTickExecute(mTimerTextView, mDecrTime, id);
				}

				@Override
				public void onFinish() {
					// A second end also returns here, because the first end clears the start flag,
					// so done and modShot are handled once.
					if (!mBoolStartTimer)
						return;
					// cancel stops any pending ticks when onFinish is called directly before the
					// time runs out.
					cancel();
					mBoolStartTimer = false;
					mBoolDelete = true;
					mDecrTime = 0;
					done = "1";
					// Story rows never send modShot; params must hold the five arguments in order.
					if (!"1".equals(story) && mParams != null && mParams.length >= 5)
						new ModShotAsync().modShot(mParams[0], mParams[1], mParams[2], mParams[3], mParams[4]);
					// The listener hears 0 and the row id only after the row's state already reads
					// as finished.
					if (mOnTimerListener != null)
						mOnTimerListener.onFinishExecute(mTimerTextView, 0, id);
				}
			};
		}
		return mCountDownTimer;
	}

	public int getmDecrTime() {
		return mDecrTime;
	}

	public boolean ismBoolStartTimer() {
		return mBoolStartTimer;
	}

	public void setmBoolStartTimer(boolean mBoolStartTimer) {
		this.mBoolStartTimer = mBoolStartTimer;
	}

	public boolean ismBoolDelete() {
		return mBoolDelete;
	}

	public void setmBoolDelete(boolean mBoolDelete) {
		this.mBoolDelete = mBoolDelete;
	}

	public void setmParams(String[] mParams) {
		this.mParams = mParams;
	}

	public TextView getmTimerTextView() {
		return mTimerTextView;
	}

	public void setmTimerTextView(TextView mTimerTextView) {
		this.mTimerTextView = mTimerTextView;
	}

	public void setmOnTimerListener(onTimerListener mOnTimerListener) {
		this.mOnTimerListener = mOnTimerListener;
	}

	public boolean isDownIng() {
		return downIng;
	}

	public void setDownIng(boolean downIng) {
		this.downIng = downIng;
	}

	public boolean isDownComplete() {
		return downComplete;
	}

	public void setDownComplete(boolean downComplete) {
		this.downComplete = downComplete;
	}

	public void setDbId(String dbId) {
		this.dbId = dbId;
	}

	public void setIndb(boolean indb) {
		this.indb = indb;
	}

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

	public String getSendNo() {
		return sendNo;
	}

	public void setSendNo(String sendNo) {
		this.sendNo = sendNo;
	}

	public String getRecvNo() {
		return recvNo;
	}

	public void setRecvNo(String recvNo) {
		this.recvNo = recvNo;
	}

	public String getSendNick() {
		return sendNick;
	}

	public void setSendNick(String sendNick) {
		this.sendNick = sendNick;
	}

	public String getRecvNick() {
		return recvNick;
	}

	public void setRecvNick(String recvNick) {
		this.recvNick = recvNick;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getDone() {
		return done;
	}

	public void setDone(String done) {
		this.done = done;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getUpdated() {
		return updated;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getShowTime() {
		return showTime;
	}

	/** Also sets the seconds the countdown starts from (0 when not numeric). */
	public void setShowTime(String showTime) {
		this.showTime = showTime;
		try {
			// parseInt rejects null, blanks and decimals such as "5.0" with NumberFormatException,
			// and all of them give 0.
			mDecrTime = Integer.parseInt(showTime);
		} catch (NumberFormatException e) {
			mDecrTime = 0;
		}
	}

	public String getShotId() {
		return shotId;
	}

	public void setShotId(String shotId) {
		this.shotId = shotId;
	}

	public String getFileFullPath() {
		return fileFullPath;
	}

	public void setFileFullPath(String fileFullPath) {
		// A path set by hand replaces the one derived from fileName; the two aren't kept in step.
		this.fileFullPath = fileFullPath;
	}

	public String getSoundFileName() {
		return soundFileName;
	}

	public void setSoundFileName(String soundFileName) {
		this.soundFileName = soundFileName;
	}

	public String getSoundFileFullPath() {
		return soundFileFullPath;
	}

	public void setSoundFileFullPath(String soundFileFullPath) {
		this.soundFileFullPath = soundFileFullPath;
	}

	public String getVideoFileName() {
		return videoFileName;
	}

	public String getVideoFileFullPath() {
		return videoFileFullPath;
	}

	public String getStory() {
		return story;
	}

	public void setStory(String story) {
		this.story = story;
	}
}
