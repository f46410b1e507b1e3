package com.priravan.pictalk.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.priravan.pictalk.R;
import com.priravan.pictalk.common.ImageDownloader;
import com.priravan.pictalk.data.FriendsPendListData;
import com.priravan.pictalk.data.GlobalData;
import com.priravan.pictalk.listener.FriendsListener;
import com.priravan.pictalk.viewholder.FriendsPendListViewHolder;

import java.util.ArrayList;

/**
 * Rows for pending friends. Every row's button goes through one shared listener, and that listener
 * looks up the row from the button's tag.
 */
public class FriendsPendListViewAdapter extends BaseAdapter {

	private final String LOG_TAG = "FriendsPendListViewAdapter";

	LayoutInflater mInflater;
	Context mContext;
	FriendsPendListViewHolder friendsPendListViewHolder;
	String mPosition;
	ArrayList<FriendsPendListData> mList;
	ArrayList<String> mCheckList;
	private FriendsListener mFriendsListener;

	public FriendsPendListViewAdapter(Context context, ArrayList<FriendsPendListData> items) {

		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mList = items;
	}

	public FriendsPendListViewAdapter(Context context, ArrayList<FriendsPendListData> items, FriendsListener friendsListener) {

		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mList = items;
		mFriendsListener = friendsListener;
	}

	final View.OnClickListener btnCommentListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is set again on every getView call, so a recycled button reports the row it
			// currently shows, not the row it was inflated for.
			final int position = (Integer) v.getTag();
			
			FriendsPendListData data = mList.get(position);
			
			if (data.getUserNo() != null) {
				
				// SearchFriendsActivity and FriendsPendActivity both use this adapter.
				GlobalData globalData = (GlobalData) ((Activity) mContext).getApplication();
				
				// The call goes out only when the row has a user number and the application holds
				// user number, key and ak. If any of these is null, the click is silently ignored.
				if (globalData != null && globalData.getUserNo() != null 
						&& globalData.getUserKey() != null && globalData.getAk() != null) {
					
					String userNo = globalData.getUserNo();
					String userKey = globalData.getUserKey();
					String authKey = globalData.getAk();
					String friendNo = data.getUserNo();
					
					// The listener is null with the two-argument constructor, and then clicks do
					// nothing.
					if (mFriendsListener != null) {
						mFriendsListener.onModFriendsListener(userNo, userKey, authKey, friendNo);
					}
				}
			}
			
		}
	};

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		mPosition = String.valueOf(position);

		FriendsPendListViewHolder holder;
		FriendsPendListData data = mList.get(position);
		if (convertView == null) {
			holder = new FriendsPendListViewHolder();
			

			convertView = mInflater.inflate(R.layout.list_friends_btn_view, null);
			holder.img = (ImageView) convertView.findViewById(R.id.listrowImageView);
			holder.title = (TextView) convertView.findViewById(R.id.listrowTitle);
			holder.title.setTextColor(Color.BLACK);
			holder.subTitle = (TextView) convertView.findViewById(R.id.listrowSubTitle);
			holder.subTitle.setTextColor(Color.rgb(102, 102, 102));
			holder.button = (ImageButton) convertView.findViewById(R.id.btnAdd);
			holder.button.setOnClickListener(btnCommentListener);
			convertView.setTag(holder);
		} else {
			holder = (FriendsPendListViewHolder) convertView.getTag();
		}
		// Tags are reassigned on every bind because views are reused across positions.
		holder.img.setTag(position);
		holder.button.setTag(position);
		holder.subTitle.setText("");

		if (data.getUserNick() != null) {
			holder.title.setText(data.getUserNick());
		} else {
			holder.title.setText("No Name");
		}
		// The literal text "null" is treated the same as a missing or empty phone.
		if (data.getPhone() != null && !data.getPhone().isEmpty() && !data.getPhone().equals("null")) {
			holder.subTitle.setText(data.getPhone());
			holder.subTitle.setVisibility(View.VISIBLE);
		} else {
			holder.subTitle.setVisibility(View.GONE);
		}
		// Clear the image first so a reused row does not keep the previous friend's picture while
		// the download runs.
		holder.img.setImageBitmap(null);
		holder.img.setBackgroundDrawable(null);
		
		// pic is preferred over pic_s. The placeholder is used only when both are null.
		if (data.getPic() != null) {
            ImageDownloader.download(data.getPic(), holder.img);
        } else if (data.getPic_s() != null) {
            ImageDownloader.download(data.getPic_s(), holder.img);
        } else {
            holder.img.setImageResource(R.drawable.pictalk_profile_nothing);
        }
		
		return convertView;
	}
}
