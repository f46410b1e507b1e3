package com.priravan.pictalk.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.priravan.pictalk.R;
import com.priravan.pictalk.activity.FbFriendActivity;
import com.priravan.pictalk.activity.ImagePagerActivity;
import com.priravan.pictalk.data.FbFriendListData;
import com.priravan.pictalk.data.GlobalData;
import com.priravan.pictalk.listener.ContactListener;
import com.priravan.pictalk.viewholder.FbFriendListViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.jivesoftware.smack.RosterEntry;

/**
 * Friend list rows with profile picture and invite button. The context given to either constructor
 * must be a FbFriendActivity, or the cast below throws.
 */
public class FbFriendListViewAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater mInflater;
	ArrayList<FbFriendListData> mList;
	FbFriendListViewHolder fbFriendListViewHolder;

	GlobalData globalData;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ContactListener mContactListener;

	String mPosition;
	DisplayImageOptions options;

	public FbFriendListViewAdapter(Context context,
			ArrayList<FbFriendListData> items,
			ContactListener contactListener) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		mList = items;
		globalData = (GlobalData) ((FbFriendActivity) mContext)
				.getApplication();
		mContactListener = contactListener;

		// A missing URI, a failed load and the loading placeholder all show the same default
		// frame. Corners are rounded with a 200-pixel radius.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.frame_friends_profile_d)
				.showImageForEmptyUri(R.drawable.frame_friends_profile_d)
				.showImageOnFail(R.drawable.frame_friends_profile_d)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(200)).build();
	}
	
	/**
	 * Unlike the other constructor, this one leaves mContactListener unset.
	 */
	public FbFriendListViewAdapter(Context context,
			ArrayList<FbFriendListData> items,
			boolean justFriends) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		mList = items;
		globalData = (GlobalData) ((FbFriendActivity) mContext)
				.getApplication();

		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.frame_friends_profile_d)
		.showImageForEmptyUri(R.drawable.frame_friends_profile_d)
		.showImageOnFail(R.drawable.frame_friends_profile_d)
		.cacheInMemory(true).cacheOnDisc(true)
		.displayer(new RoundedBitmapDisplayer(200)).build();
	}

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
	public View getView(int position, View convertView, ViewGroup parent) {
		mPosition = String.valueOf(position);

		FbFriendListData fbFriendListData = mList.get(position);

		FbFriendListViewHolder holder;
		if (convertView == null) {
			holder = new FbFriendListViewHolder();
			convertView = mInflater.inflate(R.layout.list_fbfriends_btn_view,
					null);
			holder.img = (ImageView) convertView
					.findViewById(R.id.fblistrowImageView);

			holder.title = (TextView) convertView
					.findViewById(R.id.listrowTitle);
			holder.title.setTextColor(Color.BLACK);
			holder.button = (ImageButton) convertView.findViewById(R.id.btnAdd);
			holder.button.setOnClickListener(btnCommentListener);
			holder.img.setOnClickListener(imageClick);
			convertView.setTag(holder);
		} else {
			holder = (FbFriendListViewHolder) convertView.getTag();
		}

		// Tags are refreshed on every bind so clicks on recycled rows resolve to the current
		// position.
		holder.img.setTag(position);
		holder.button.setTag(position);

		if (fbFriendListData.getUserNick() != null) {
			holder.title.setText(fbFriendListData.getUserNick());
		} else {
			holder.title.setText("No Name");
		}

		// Clears the previous friend's picture from a recycled row before the new one loads.
		holder.img.setImageBitmap(null);
		holder.img.setImageDrawable(null);
		holder.img.setBackgroundDrawable(null);

		// The small picture is preferred; the full picture is used only when no small one exists.
		if (fbFriendListData.getPic_s() != null) {
			mImageLoader.displayImage(fbFriendListData.getPic_s(), holder.img,
					options, animateFirstListener);
		} else if (fbFriendListData.getPic() != null) {
			mImageLoader.displayImage(fbFriendListData.getPic(), holder.img,
					options, animateFirstListener);
		} else {
			holder.img.setImageResource(R.drawable.frame_friends_profile_d);
		}

		if (fbFriendListData.getUserNo() != null)
			holder.userNo = fbFriendListData.getUserNo();

		if (fbFriendListData.getUserNick() != null)
			holder.userNick = fbFriendListData.getUserNick();

		return convertView;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * Static, so it is shared by all adapter instances. Each URI fades in for 500 ms only on
		 * its first display in the process. Entries are never removed here.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	final View.OnClickListener imageClick = new View.OnClickListener() {

		public void onClick(final View v) {
			try {
				final int position = (Integer) v.getTag();
				final FbFriendListData fbFriendListData = mList.get(position);

				Intent loadImageIntent = new Intent(mContext,
						ImagePagerActivity.class);

				final ArrayList<String> pic_url = new ArrayList<String>();

				// Only the full-size picture is opened; with none, the click does nothing.
				if (fbFriendListData.getPic() != null)
					pic_url.add(fbFriendListData.getPic());

				if (pic_url.size() > 0) {
					loadImageIntent.putExtra(
							"com.priravan.pictalk.universalimageloader.IMAGES",
							pic_url);
					loadImageIntent
							.putExtra(
									"com.priravan.pictalk.universalimageloader.IMAGE_POSITION",
									position);

					mContext.startActivity(loadImageIntent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	final View.OnClickListener btnCommentListener = new View.OnClickListener() {
		public void onClick(final View v) {
			try {
				int position = (Integer) v.getTag();
				FbFriendListData fbListData = mList.get(position);

				// Rows without a nick cannot send an invite.
				if (fbListData != null && fbListData.getUserNick() != null) {
					GlobalData globalData = (GlobalData) ((FbFriendActivity) mContext)
							.getApplication();

					// When the chat connection is absent or down, nothing is sent and no toast is
					// shown.
					if (globalData != null && globalData.getFbChat() != null
							&& globalData.getFbChat().isConnected()) {

						RosterEntry rosterEntry = globalData.getFbChat()
								.getFriend(
										"-" + fbListData.getUserNo()
												+ "@chat.facebook.com");

						if (rosterEntry != null) {
							String lbl = mContext
									.getString(R.string.kakao_msg_title);
							String sMsg = mContext
									.getString(R.string.kakao_invite_msg);
							String webIvtMsg = mContext
									.getString(R.string.invite_facebook_url);

							// Message layout: "[title] " + own nick + invite text + " - " + invite
							// link.
							String createChatRoomInv = "[" + lbl + "] "
									+ globalData.getNick() + sMsg + " - "
									+ webIvtMsg;

							globalData.getFbChat().sendMessage(rosterEntry,
									createChatRoomInv);

							Toast.makeText(
									mContext,
									mContext.getString(R.string.send_invite_message_success),
									Toast.LENGTH_LONG).show();

						} else {
							Toast.makeText(
									mContext,
									mContext.getString(R.string.send_invite_message_failed),
									Toast.LENGTH_LONG).show();
						}
					}
				}
			} catch (Exception e) {
				// Any exception, such as a bad tag or a send error, is only logged, and the user
				// sees no toast.
				e.printStackTrace();
			}
		}
	};
}
