package com.priravan.pictalk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.priravan.pictalk.R;
import com.priravan.pictalk.activity.SoundGroupActivity;
import com.priravan.pictalk.activity.SoundListActivity;
import com.priravan.pictalk.data.GlobalData;
import com.priravan.pictalk.data.SoundList;
import com.priravan.pictalk.listener.SoundListener;
import com.priravan.pictalk.viewholder.SoundGroupViewHolder;
import com.priravan.pictalk.viewholder.SoundListViewHolder;

import java.util.ArrayList;

/**
 * Backs the sound list rows. The play and select buttons carry their row position as a tag, so one
 * shared listener per button type can find its item.
 */
public class SoundListViewAdapter extends BaseAdapter {

	Context mContext = null;
	LayoutInflater mInflater;
	ArrayList<SoundList> mSoundList;
	String mPosition;
	SoundListener mSoundListener;
	GlobalData globalData;

	SoundGroupViewHolder soundGroupViewHolder;

	public SoundListViewAdapter(Context c, ArrayList<SoundList> items) {

		mContext = c;
		mInflater = (LayoutInflater) c
				.getSystemService(c.LAYOUT_INFLATER_SERVICE);
		mSoundList = items;

		// This constructor needs a SoundGroupActivity context, or the cast throws. It sets no
		// SoundListener.
		globalData = (GlobalData) ((SoundGroupActivity) mContext)
				.getApplication();
	}

	public SoundListViewAdapter(Context c, ArrayList<SoundList> items,
			SoundListener listener) {

		mContext = c;
		mInflater = (LayoutInflater) c
				.getSystemService(c.LAYOUT_INFLATER_SERVICE);
		mSoundList = items;
		mSoundListener = listener;

		// This constructor needs a SoundListActivity context, or the cast throws.
		globalData = (GlobalData) ((SoundListActivity) mContext)
				.getApplication();
	}

	@Override
	public int getCount() {
		return mSoundList.size();
	}

	@Override
	public Object getItem(int position) {
		return mSoundList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Forwards a play press only when the row has a URL. A bad tag or a stale index is printed and
	 * the press is dropped.
	 */
	final View.OnClickListener btnCommentListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				int index = (Integer) v.getTag();

				SoundList data = mSoundList.get(index);
				if (data != null && data.getUrl() != null) {
					mSoundListener.onPlay(index, (Button) v);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Same checks as the play button, but it reports the selection instead.
	 */
	final View.OnClickListener btnSelectListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				int index = (Integer) v.getTag();

				SoundList data = mSoundList.get(index);
				if (data != null && data.getUrl() != null) {
					mSoundListener.onSelectSound(index);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {

		SoundListViewHolder holder;

		mPosition = String.valueOf(position);
		SoundList data = mSoundList.get(position);

		// Views are looked up and listeners attached only when a row is first inflated. Reused
		// rows get their holder back from the tag.
		if (convertView == null) {
			holder = new SoundListViewHolder();

			convertView = mInflater.inflate(R.layout.list_sound_list_view, null);
			holder.button = (Button) convertView.findViewById(R.id.btnPlay);
			holder.button.setOnClickListener(btnCommentListener);
			holder.title = (TextView) convertView
					.findViewById(R.id.listrowTitle);
			holder.title.setTextColor(Color.BLACK);
			holder.author = (TextView) convertView
					.findViewById(R.id.listrowSubTitle);
			holder.author.setTextColor(Color.rgb(153, 153, 153));
			holder.btnSelect = (Button) convertView
					.findViewById(R.id.btnSelect);
			holder.btnSelect.setOnClickListener(btnSelectListener);
			convertView.setTag(holder);

		} else {
			holder = (SoundListViewHolder) convertView.getTag();
		}

		// These tags are set on every call because a reused row may have shown another position,
		// and the click listeners read them.
		holder.button.setTag(position);
		holder.btnSelect.setTag(position);

		if (data.getTitle() != null) {
			holder.title.setText(data.getTitle());
		} else {
			holder.title.setText("No Name");
		}

		if (data.getUserNick() != null) {
			holder.author.setText(data.getUserNick());
		} else {
			holder.author.setText("");
		}

		// userNo and userNick are written only when non-null, so a reused holder can keep an
		// earlier row's values.
		if (data.getUserNo() != null) {
			holder.userNo = data.getUserNo();
		}

		if (data.getUserNick() != null) {
			holder.userNick = data.getUserNick();
		}

		if (data.isPlay()) {
			holder.button.setBackgroundResource(R.drawable.pictalk_dub_stop);
		} else {
			holder.button.setBackgroundResource(R.drawable.pictalk_dub_play);
		}
		return convertView;
	}

}
