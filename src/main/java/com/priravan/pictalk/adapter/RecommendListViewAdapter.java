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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.priravan.pictalk.R;
import com.priravan.pictalk.activity.ImagePagerActivity;
import com.priravan.pictalk.activity.RecommendActivity;
import com.priravan.pictalk.data.GlobalData;
import com.priravan.pictalk.data.RecommendListData;
import com.priravan.pictalk.listener.ContactListener;
import com.priravan.pictalk.viewholder.RecommendListViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class RecommendListViewAdapter extends BaseAdapter
{

	Context mContext;
	LayoutInflater mInflater;
	ArrayList<RecommendListData> mList;
	RecommendListViewHolder recommendListViewHolder;
	
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	GlobalData globalData;
	DisplayImageOptions options;
	
	private ContactListener mContactListener;
	
	public RecommendListViewAdapter(Context context, ArrayList<RecommendListData> items, ContactListener contactListener)
	{
		this.mContext = context;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mList = items;
		// The context must be a RecommendActivity, or this cast throws; its Application is used as
		// the shared GlobalData.
		this.globalData = (GlobalData)((RecommendActivity)mContext).getApplication();
		mContactListener = contactListener;

		// Every image state (loading, empty URI, failure) shows the same default frame. Images are
		// cached in memory and on disc and drawn with rounded corners of radius 200.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.frame_friends_profile_d)
				.showImageForEmptyUri(R.drawable.frame_friends_profile_d)
				.showImageOnFail(R.drawable.frame_friends_profile_d)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(200))
				.build();
	}
	
	/**
	 * No ContactListener is stored here, so the add button's click stops at the null check and
	 * does nothing.
	 */
	public RecommendListViewAdapter(Context context, ArrayList<RecommendListData> items, boolean justFriends)
	{
		this.mContext = context;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mList = items;
		this.globalData = (GlobalData)((RecommendActivity)mContext).getApplication();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.frame_friends_profile_d)
				.showImageForEmptyUri(R.drawable.frame_friends_profile_d)
				.showImageOnFail(R.drawable.frame_friends_profile_d)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(200))
				.build();
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int index) {
		return mList.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}
	
	String mPosition;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final RecommendListViewHolder holder;
		mPosition = String.valueOf(position);
        RecommendListData data = mList.get(position);
        
        if (convertView == null) {
            holder = new RecommendListViewHolder();
            convertView = mInflater.inflate(R.layout.list_friends_btn_view, null);
            holder.img = (ImageView) convertView.findViewById(R.id.listrowImageView);
            holder.title = (TextView) convertView.findViewById(R.id.listrowTitle);
            holder.title.setTextColor(Color.BLACK);
            holder.subtitle = (TextView) convertView.findViewById(R.id.listrowSubTitle);
            holder.subtitle.setTextColor(Color.rgb(102, 102, 102));

            holder.button = (ImageButton)convertView.findViewById(R.id.btnAdd);
            // Listeners are attached once per inflated row and shared by all rows; they find their
            // row only through the view tag.
            holder.button.setOnClickListener(btnCommentListener);
            holder.img.setOnClickListener(imageClick);
            convertView.setTag(holder);
        } else {
            holder = (RecommendListViewHolder) convertView.getTag();
        }

        // Tags must be reset on every bind because convertView is recycled; otherwise a click
        // would act on the row the view last showed.
        holder.img.setTag(position);
        holder.button.setTag(position);
        
        if(data.getUserNick() != null){
        	holder.title.setText(data.getUserNick());
        }
        else
        {
        	holder.title.setText("No Name");
        }
        
        if(data.getPhone() != null){
        	holder.subtitle.setText(data.getPhone());
        }
        else
        {
        	holder.subtitle.setText("");
        }

        // Clear the recycled view first so the previous user's picture does not show while the new
        // one loads.
        holder.img.setImageBitmap(null);
    	holder.img.setBackgroundDrawable(null);
        // The small picture is preferred, then the full one, then the default frame.
        if (data.getPic_s() != null)
        {
        	mImageLoader.displayImage(data.getPic_s(), holder.img, options, animateFirstListener);
        }
        else if (data.getPic() != null)
        {
        	mImageLoader.displayImage(data.getPic(), holder.img, options, animateFirstListener);
        }
        else
        {
        	// Cancels the load the recycled view may still wait for, so it can't land here.
        	mImageLoader.cancelDisplayTask(holder.img);
        	holder.img.setImageResource(R.drawable.frame_friends_profile_d);
        }
        
        // With a null userNo the holder keeps whatever value a previous row left in it.
        if(data.getUserNo() != null)
        	holder.userNo = data.getUserNo();
        
        return convertView;
	}
	
	/**
	 * Fades an image in only the first time its URI finishes loading. The list is static, so it is
	 * shared by all adapters, and entries are never removed.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener 
	{
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
		{
			if (loadedImage != null) 
			{
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) 
				{
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	final View.OnClickListener imageClick = new View.OnClickListener() {
		public void onClick(View v) {
			try
			{
				int position = (Integer)v.getTag();
				RecommendListData data = mList.get(position);
				
				Intent intent = new Intent(mContext, ImagePagerActivity.class);
				ArrayList<String> imageUrlList = new ArrayList<String>();
				
				if(data.getPic() != null)
				{
					imageUrlList.add(data.getPic());
				}
				
				// The pager opens only when the full-size picture exists; a row with only a small
				// picture does not react.
				if(imageUrlList.size() > 0){
					intent.putExtra("com.priravan.pictalk.universalimageloader.IMAGES", imageUrlList);
					intent.putExtra("com.priravan.pictalk.universalimageloader.IMAGE_POSITION", position);
					mContext.startActivity(intent);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	
	final View.OnClickListener btnCommentListener = new View.OnClickListener() {
		public void onClick(View v) {
			String userNo, userKey, ak, userNick;
			try
			{
				int position = (Integer)v.getTag();
				RecommendListData data = mList.get(position);
				
				// userNo, userKey and ak come from the signed-in session in GlobalData; only the
				// nickname comes from the tapped row.
				if(data.getUserNo() != null)
				{
					GlobalData gd = ((GlobalData)((RecommendActivity)mContext).getApplication());
					//NULL CHECK
					if(gd != null && gd.getUserNo() != null && gd.getUserKey() != null && gd.getAk() != null)
					{
						userNo = gd.getUserNo();
						userKey = gd.getUserKey();
						ak = gd.getAk();
						userNick = data.getUserNick();
						
						if(mContactListener != null)
						{
							mContactListener.onAddFriendsListener(userNo, userKey, ak, userNick);
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};
}
