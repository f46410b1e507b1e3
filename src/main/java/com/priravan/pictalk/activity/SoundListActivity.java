/*
 * Loads one sound group's list into the shared GlobalData list, previews one sound at a time with
 * a MediaPlayer, and on selection downloads the sound and then its optional data file. onCreate
 * empties the shared list, shows it, and starts SoundAsync, whose completion rebuilds the adapter.
 * Selection is a chain of callbacks, each named by the string passed to download. It runs
 * onSelectSound, then SelectSoundDownloadComplete, then possibly SelectSoundDataDownloadComplete,
 * then selectDone. mSelectSound carries the chosen item through that chain.
 */
package com.priravan.pictalk.activity;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.pictalk.R;
import com.priravan.pictalk.adapter.SoundListViewAdapter;
import com.priravan.pictalk.async.SoundAsync;
import com.priravan.pictalk.common.ImageDownload;
import com.priravan.pictalk.data.GlobalData;
import com.priravan.pictalk.data.SoundList;
import com.priravan.pictalk.listener.SoundListener;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the sounds of one group. Play previews a sound; select downloads the sound and its dub data
 * into the cache, stores it in GlobalData and closes, so SoundGroupActivity returns to painting.
 */
public class SoundListActivity extends Activity implements SoundListener {

	private Context mContext;
	public GlobalData globalData;

	private ListView mSoundListView;
	private SoundListViewAdapter mSoundListViewAdapter;
	private MediaPlayer mMediaPlayer;
	private SoundList mSelectSound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sound_list);

		mContext = this;
		globalData = (GlobalData) getApplication();

		// Intent extras take priority; GlobalData's stored group number and name are only
		// fallbacks when the extras are missing.
		String groupNo = getIntent().getStringExtra("groupNo");
		String groupName = getIntent().getStringExtra("groupName");
		if (groupNo == null)
			groupNo = globalData.getSoundGroupNo();
		if (groupName == null)
			groupName = globalData.getSoundGroupName();
		// With no name from either source, the title keeps its layout text.
		if (groupName != null)
			((TextView) findViewById(R.id.top_title_textview)).setText(groupName);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		mSoundListView = (ListView) findViewById(R.id.listSoundView);
		mSoundListView.setCacheColorHint(0);
		mSoundListView.setItemsCanFocus(false);

		// The previous group's sounds must not show while this group loads.
		globalData.setgSoundListData(new ArrayList<SoundList>());
		initList();

		// The list arrives through this activity's SoundListener callbacks; onGetSoundListComplete
		// rebuilds the adapter over whatever list GlobalData then holds.
		SoundAsync sa = new SoundAsync(this, this, this);
		sa.getSoundList(globalData.getUserNo(), globalData.getUserKey(), globalData.getAk(), groupNo);
	}

	/**
	 * Stopping here keeps a preview from playing on after the screen loses focus.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		stopSound();
	}

	/**
	 * A new adapter is made each call so it binds the list object GlobalData holds now; a null
	 * list leaves the old adapter in place.
	 */
	public void initList() {
		if (globalData.getgSoundListData() != null) {
			mSoundListViewAdapter = new SoundListViewAdapter(this, globalData.getgSoundListData(), this);
			mSoundListView.setAdapter(mSoundListViewAdapter);
		}
	}

	/**
	 * Stops the preview, if any, and clears every row's play state.
	 */
	private void stopSound() {
		// Nulling the field marks that no preview exists, so onPlay and later stops skip it.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (globalData.getgSoundListData() != null) {
			for (SoundList sl : globalData.getgSoundListData())
				sl.setPlay(false);
		}
		if (mSoundListViewAdapter != null)
			mSoundListViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Deletes what the path holds first: ImageDownload skips a file it already has and then calls
	 * nothing back.
	 */
	private void download(String url, String path, String callback) {
		// The callback string matches the listener method that continues the selection chain.
		File file = new File(path);
		file.getParentFile().mkdirs();
		file.delete();
		new ImageDownload(mContext, this, callback).downloadFile(url, path);
	}

	private String cacheFile(String dir, String url) {
		// Keeps only the URL's last segment: "<cache>/dub_sound/b.mp3" for ".../a/b.mp3"; a URL
		// with no '/' is used whole.
		return globalData.getCachePath() + "/" + dir + "/" + url.substring(url.lastIndexOf('/') + 1);
	}

	@Override
	public void onGetSoundListComplete() {
		initList();
	}

	/**
	 * On failure the empty list from onCreate stays on screen.
	 */
	@Override
	public void onGetSoundListFailure() {
	}

	@Override
	public void onPlay(int soundNo, Button btnPlay) {
		// soundNo is used as a position in the shared list.
		SoundList item = globalData.getgSoundListData().get(soundNo);
		// The flag is read before stopSound clears it. If row 2 is playing and row 2 is tapped,
		// the flag is true, so the preview just stops. Tapping row 5 instead stops row 2 and then
		// starts row 5.
		boolean playing = item.isPlay();
		stopSound();
		if (playing)
			return;
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(item.getUrl());
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					stopSound();
				}
			});
			// prepareAsync returns at once; playback starts in onPrepared, and onCompletion clears
			// the play state through stopSound.
			mMediaPlayer.prepareAsync();
			// The row shows as playing while the stream is still preparing.
			item.setPlay(true);
			mSoundListViewAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
			stopSound();
		}
	}

	@Override
	public void onSelectSound(int pos) {
		stopSound();
		// Held in a field because the completion callbacks take no argument.
		mSelectSound = globalData.getgSoundListData().get(pos);
		download(mSelectSound.getUrl(), cacheFile("dub_sound", mSelectSound.getUrl()), "SelectSoundDownloadComplete");
	}

	@Override
	public void SelectSoundDownloadComplete() {
		String path = cacheFile("dub_sound", mSelectSound.getUrl());
		// The callback carries no status, so the file's existence decides success; on failure a
		// toast shows and the activity stays open with nothing stored.
		if (!new File(path).exists()) {
			Toast.makeText(mContext, R.string.error_NoServerResponse, Toast.LENGTH_SHORT).show();
			return;
		}
		mSelectSound.setSoundFileFullPath(path);
		if (mSelectSound.getDataUrl() != null)
			download(mSelectSound.getDataUrl(), cacheFile("dub_data", mSelectSound.getDataUrl()), "SelectSoundDataDownloadComplete");
		else
			selectDone();
	}

	@Override
	public void SelectSoundDataDownloadComplete() {
		// The data file is optional: if it is missing, the selection still completes with the
		// sound path only.
		String path = cacheFile("dub_data", mSelectSound.getDataUrl());
		if (new File(path).exists())
			mSelectSound.setDataFileFullPath(path);
		selectDone();
	}

	/**
	 * The choice reaches the caller through GlobalData; finish returns to it.
	 */
	private void selectDone() {
		globalData.setSelectSoundList(mSelectSound);
		finish();
	}

	/**
	 * The SoundListener callbacks from here on have no role on this screen.
	 */
	@Override
	public void onGetSoundGroupComplete() {
	}

	@Override
	public void onGetSoundGroupFailure() {
	}

	@Override
	public void onPlay(SoundList soundList) {
	}

	@Override
	public void SoundDownloadComplete() {
	}

	@Override
	public void SoundDataDownloadComplete() {
	}

	@Override
	public void sendSoundDataComplete() {
	}

	@Override
	public void sendSoundDataFailure() {
	}
}
