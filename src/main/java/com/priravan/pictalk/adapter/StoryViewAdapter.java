package com.priravan.pictalk.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.priravan.pictalk.R;
import com.priravan.pictalk.activity.LogActivity;
import com.priravan.pictalk.activity.PaintActivity;
import com.priravan.pictalk.activity.StoryActivity;
import com.priravan.pictalk.common.DynamicHeightImageView;
import com.priravan.pictalk.common.ProgressWheel;
import com.priravan.pictalk.common.RecycleUtils;
import com.priravan.pictalk.data.GlobalData;
import com.priravan.pictalk.data.StoryData;
import com.priravan.pictalk.viewholder.ShotViewHolder;
import com.priravan.pictalk.viewholder.StoryViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Story list rows show a thumbnail, a nickname and a profile picture. The context, global data and
 * image options are static, so the most recently built adapter sets them for every instance and
 * listener.
 */
public class StoryViewAdapter extends BaseAdapter {
	private final String LOG_TAG = "StoryViewAdapter";

	private ShotViewHolder mHolder;

	private static GlobalData globalData;
	private LayoutInflater mInflater;
	private static Context mContext = null;
	private ArrayList<StoryData> mList;
	private static DisplayImageOptions options;

	private static DisplayImageOptions optionsProfile;
	private static ImageLoader mImageLoader = ImageLoader.getInstance();
	private String mPosition;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private HashMap<String, String> bufferPic = new HashMap<String, String>();
	private List<WeakReference<ImageView>> mRecycleList = new ArrayList<WeakReference<ImageView>>();
	
	public StoryViewAdapter(Context c, ArrayList<StoryData> items) {

		mContext = c;
		mInflater = (LayoutInflater) c
				.getSystemService(c.LAYOUT_INFLATER_SERVICE);
		mList = items;

		// The context must be a StoryActivity, or the cast throws.
		globalData = (GlobalData) ((StoryActivity) mContext).getApplication();

		// Story images are cached in memory and on disk, with a 300 ms delay before loading.
		// Profile images use one placeholder while loading, for an empty URI and on failure, and
		// are drawn rounded with radius 200.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).delayBeforeLoading(300)
				.displayer(new SimpleBitmapDisplayer()).build();

		
		optionsProfile = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.pictalk_profile_nothing)
				.showImageForEmptyUri(R.drawable.pictalk_profile_nothing)
				.showImageOnFail(R.drawable.pictalk_profile_nothing)
				.cacheInMemory(true).cacheOnDisc(true).delayBeforeLoading(300)
				.displayer(new RoundedBitmapDisplayer(200)).build();
	}
	
	public void recycle() {
		for (WeakReference<ImageView> ref : mRecycleList) {
			RecycleUtils.recRecycle(ref.get());
		}
	}

	public int getCount() {
		return mList.size();
	}

	public String getPosition() {
		return mPosition;
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}


	/**
	 * Acts only on a story the current user received whose action is "2". It stores the sender as
	 * the direct-send target in GlobalData, then opens PaintActivity, clearing activities above
	 * it, and finishes this one. The row index comes from the view's tag.
	 */
	final View.OnClickListener imageClick = new View.OnClickListener() {

		public void onClick(View v) {
			try {
				int index = (Integer) v.getTag();
				StoryData data = mList.get(index);
				if (globalData != null && globalData.getUserNo() != null
						&& data != null
						&& data.getRecvNo().equals(globalData.getUserNo())
						&& data.getAction() != null && data.getAction().equals("2")) {
					
					// A null sender number or nick throws here, and the catch below swallows it.
					String sendNo = new String(data.getSendNo());
					String sendNick = new String(data.getSendNick());
					Intent intent;
					
					intent = new Intent(mContext, PaintActivity.class);
					globalData.setDirectSend(true);
					globalData.setDirectFriendNo(sendNo);
					globalData.setDirectFriendNick(sendNick);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
					((LogActivity) mContext).finish();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	
	/**
	 * Uses the same conditions and has the same effect as imageClick.
	 */
	final View.OnClickListener deleteClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			
			try {
				int index = (Integer) v.getTag();
				StoryData data = mList.get(index);
				if (globalData != null && globalData.getUserNo() != null
						&& data != null
						&& data.getRecvNo().equals(globalData.getUserNo())
						&& data.getAction() != null && data.getAction().equals("2")) {
					
					String sendNo = new String(data.getSendNo());
					String sendNick = new String(data.getSendNick());
					Intent intent;
					
					intent = new Intent(mContext, PaintActivity.class);
					globalData.setDirectSend(true);
					globalData.setDirectFriendNo(sendNo);
					globalData.setDirectFriendNick(sendNick);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
					((LogActivity) mContext).finish();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	

	public View getView(int position, View convertView, ViewGroup parent) {
		
		StoryViewHolder holder;

		mPosition = String.valueOf(position);
		StoryData data = mList.get(position);

		if (convertView == null) {
			holder = new StoryViewHolder();

			convertView = mInflater.inflate(R.layout.list_story_view2, null);
			holder.img = (DynamicHeightImageView) convertView
					.findViewById(R.id.item_image);
			
			
			holder.nick = (TextView) convertView
					.findViewById(R.id.listrowTitle);
			holder.nick.setTextColor(Color.BLACK);
			holder.action = (TextView) convertView
					.findViewById(R.id.listrowSubTitle);
			holder.action.setTextColor(Color.rgb(102, 102, 102));

			holder.profileImage = (ImageView) convertView
					.findViewById(R.id.profile_imageview);
			holder.progress = (ProgressWheel) convertView
					.findViewById(R.id.click_progress);
			
			holder.progress.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (StoryViewHolder) convertView.getTag();
		}

		// A reused row is cleared first so the previous story's images and text don't show while
		// the new ones load.
		holder.img.setImageBitmap(null);
		holder.img.setBackgroundDrawable(null);
		holder.profileImage.setImageBitmap(null);
		holder.profileImage.setBackgroundDrawable(null);
		holder.delete = false;
		holder.customTimer = null;
		holder.action.setText("");

		holder.action.setVisibility(View.GONE);
		holder.nick.setText("");
		holder.img.setTag(position);
		

		if (holder.progress != null) {
			holder.progress.setVisibility(View.GONE);
		}

		// Only story "1" rows get a nickname. The user's own stories get the fixed label, and
		// others get the sender's nick.
		if (data.getStory() != null && data.getStory().equals("1")) {
			checkTime(data.getUpdated());
			
			if (data.getSendNo().equals(globalData.getUserNo())) {
				holder.nick.setText(R.string.story_my_story);
			} else {
				holder.nick.setText(data.getSendNick());
			}

		}

		// 이미지는 섬네일을 우선 보여준다
		if (data.getThumbFileFullPath() != null
				&& !data.getThumbFileFullPath().trim().isEmpty()
				&& !data.getThumbFileFullPath().equals("null")) {
			 mImageLoader.displayImage(data.getThumbFileName(), holder.img, options);
		} else {
			 mImageLoader.displayImage(data.getFileName(), holder.img, options);
		}

		if (data.getFileName() != null) {
			holder.setFileName(data.getFileName());
			holder.setDelete(false);
		}

		// Same blank-or-"null" rule. Missing pictures get the placeholder drawable right away.
		if (data.getPic() != null && !data.getPic().trim().isEmpty()
				&& !data.getPic().equals("null")) {
			mImageLoader.displayImage(data.getPic(), holder.profileImage,
					optionsProfile);
		} else {
			holder.profileImage.setImageResource(R.drawable.pictalk_profile_nothing);
		}

		if (holder.progress != null) {
			holder.progress.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * dTime is epoch milliseconds as decimal text, and both times are cut down to whole seconds.
	 * At 90 minutes old, days = 0 and hours = 1, giving "1" + log_agoTime. At 45 days it gives
	 * log_agoMonth. Future times fall to log_agoNow. Returns null only when dTime can't be parsed.
	 */
	public String checkTime(String dTime) {
		String sAgo = null;
		try {

			Long currTime = System.currentTimeMillis() / 1000;
			Long dTimeLong = Long.valueOf(dTime) / 1000;
			int diff = (int) ((currTime - dTimeLong) / 86400);
			int diffHours = (int) ((currTime - dTimeLong) / 3600);
			int diffMin = (int) ((currTime - dTimeLong) / 60);
			
			// 약한달이 넘은 경우
			if (diff > 30) {
				sAgo = mContext.getString(R.string.log_agoMonth);
			}

			// 한달 이내
			else if (diff > 0 && diff <= 30) {
				sAgo = String.valueOf(diff) + mContext.getString(R.string.log_agoDay);
			}
			
			else if (diff == 0 && diffHours > 0) {
				sAgo = String.valueOf(diffHours) + mContext.getString(R.string.log_agoTime);
			}

			else if (diffHours == 0 && diffMin > 0) {
				sAgo = String.valueOf(diffMin) + mContext.getString(R.string.log_agoMin);
			}
			else if (diffMin <= 0) {
				sAgo = mContext.getString(R.string.log_agoNow);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return sAgo;
	}


	/**
	 * Fades an image in only the first time its URI finishes loading in this process. The list is
	 * shared by all instances and grows with each new URI.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 300);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
