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
import com.priravan.pictalk.activity.TutoRecommendActivity;
import com.priravan.pictalk.data.GlobalData;
import com.priravan.pictalk.data.RecommendListData;
import com.priravan.pictalk.listener.ContactListener;
import com.priravan.pictalk.viewholder.RecommendListViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TutoRecommendListViewAdapter extends BaseAdapter {
	private final String LOG_TAG = "TutoRecommendListViewAdapter";
	ArrayList<RecommendListData> mList=null;
	Context mContext;
	String mPosition;
	private ContactListener mContactListener;
	RecommendListViewHolder recommendListViewHolder;
	GlobalData globalData;
	LayoutInflater mInflater;
	
	private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public TutoRecommendListViewAdapter(Context context, ArrayList<RecommendListData> items, ContactListener contactListener) {
		super();
		mContext = context;
		mInflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mList = items;
		// The context must be a TutoRecommendActivity, or this cast throws ClassCastException. The
		// application object is read from that activity.
		globalData = (GlobalData) ((TutoRecommendActivity) mContext).getApplication();
		mContactListener = contactListener;
		
		// The same placeholder is shown while loading, for an empty URI and on failure. The
		// displayer rounds each bitmap with a radius of 200.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.frame_friends_profile_d)
				.showImageForEmptyUri(R.drawable.frame_friends_profile_d).showImageOnFail(R.drawable.frame_friends_profile_d)
				.cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(200)).build();
		
	}
	
	/**
	 * This constructor leaves mContactListener null, so add-button clicks from rows built by this
	 * adapter do nothing.
	 */
	public TutoRecommendListViewAdapter(Context context, ArrayList<RecommendListData> items, boolean justFriends) {
		super();
		mContext = context;
		mInflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mList = items;
		globalData = (GlobalData) ((TutoRecommendActivity) mContext).getApplication();
		
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.frame_friends_profile_d)
				.showImageForEmptyUri(R.drawable.frame_friends_profile_d).showImageOnFail(R.drawable.frame_friends_profile_d)
				.cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(200)).build();
		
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
	public View getView(int position, View v, ViewGroup parent) {
		mPosition = String.valueOf(position); 
		RecommendListData rl = mList.get(position);
		RecommendListViewHolder holder;
		
		if(v == null){
			holder = new RecommendListViewHolder();
			
			v = mInflater.inflate(R.layout.list_friends_btn_view, null);
			holder.img =(ImageView)v.findViewById(R.id.listrowImageView);
			holder.title = (TextView) v.findViewById(R.id.listrowTitle);
			holder.title.setTextColor(Color.BLACK);
			holder.subtitle = (TextView)v.findViewById(R.id.listrowSubTitle);
			holder.subtitle.setTextColor(Color.rgb(102,102,102));
			holder.button = (ImageButton)v.findViewById(R.id.btnAdd);
			holder.button.setOnClickListener(btnCommentListener);
			
			holder.img.setOnClickListener(imageClick);
			
			v.setTag(holder);
			
		}else{
			holder = (RecommendListViewHolder) v.getTag();
		}
		
		// Tags are reset on every bind because recycled rows keep the tags of the row they last
		// showed. The click listeners read the position back from these tags.
		holder.img.setTag(position);
		holder.button.setTag(position);
		
		if(rl.getUserNick() != null)
			holder.title.setText(rl.getUserNick());
		else
			holder.title.setText("No Name");
		
		if(rl.getPhone() != null)
			holder.subtitle.setText(rl.getPhone());
		else
			holder.subtitle.setText("");
		
		// Clearing the image first keeps a recycled row from showing the previous row's picture
		// while the new one loads.
		holder.img.setImageBitmap(null);
		holder.img.setBackgroundDrawable(null);
		// The small picture is preferred. The full picture is used only when no small one is set.
		if(rl.getPic_s() != null)
			mImageLoader.displayImage(rl.getPic_s(), holder.img, options, animateFirstListener);
		else if(rl.getPic() !=null) 
			mImageLoader.displayImage(rl.getPic(), holder.img, options, animateFirstListener);
		else 
			holder.img.setImageResource(R.drawable.frame_friends_profile_d);
		
		if(rl.getUserNo()!=null){
			holder.userNo = rl.getUserNo();
		}
		
		return v;
	}
	
	final View.OnClickListener btnCommentListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
				// The tag holds the Integer position set in getView. Any failure here is printed
				// and the click is dropped.
				int position = (Integer) v.getTag();
				RecommendListData dt = mList.get(position);
				if (dt.getUserNo() != null) {
					GlobalData globalData = (GlobalData) ((TutoRecommendActivity) mContext).getApplication();
					 if (globalData != null){
						 // All three credentials must be present. If any one is null, the click is
						 // silently ignored.
						 if (globalData.getUserNo() != null && globalData.getUserKey() != null && globalData.getAk() != null){
			                    String userNo = globalData.getUserNo();
			                    String userKey = globalData.getUserKey();
			                    String authKey = globalData.getAk();
			                    String followerNick =dt.getUserNick();
			                    if (mContactListener != null) {
			                    	mContactListener.onAddFriendsListener(userNo, userKey, authKey, followerNick);
			                    }
			                }
			    		}
					
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	
	// Fades an image in only the first time its URI is displayed.
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * This list is static, so it is shared by every adapter in the process. It grows by one
         * entry per distinct URI and is never cleared. An image fades in only the first time its
         * URI loads in the process.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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
		@Override
		public void onClick(View v) {
			try {
				int position = (Integer) v.getTag();
				RecommendListData dt = mList.get(position);

				Intent intent = new Intent(mContext, ImagePagerActivity.class);

				ArrayList<String> alTmp = new ArrayList<String>();
				// Only the full picture is offered to the pager, never the small one.
				if (dt.getPic() != null) {
					alTmp.add(dt.getPic());
				}

				// When the row has no full picture, no activity is started.
				if (alTmp.size() > 0) {
					intent.putExtra("com.priravan.pictalk.universalimageloader.IMAGES", alTmp);
					intent.putExtra("com.priravan.pictalk.universalimageloader.IMAGE_POSITION", position);
					mContext.startActivity(intent);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	};
}
