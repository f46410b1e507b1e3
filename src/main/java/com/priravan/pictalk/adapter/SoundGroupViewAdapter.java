package com.priravan.pictalk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.priravan.pictalk.activity.SoundGroupActivity;
import com.priravan.pictalk.data.GlobalData;
import com.priravan.pictalk.data.SoundGroup;
import com.priravan.pictalk.listener.ContactListener;
import com.priravan.pictalk.viewholder.SoundGroupViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.jivesoftware.smack.RosterEntry;

public class SoundGroupViewAdapter extends BaseAdapter
{
	Context mContext;
	LayoutInflater mInflater;
	ArrayList<SoundGroup> mSoundGroup;
	GlobalData globalData;
	SoundGroupViewHolder soundGroupViewHolder;
	DisplayImageOptions options;
	
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public SoundGroupViewAdapter(Context context, ArrayList<SoundGroup> items)
	{
		this.mContext = context;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mSoundGroup = items;
		// This constructor requires a SoundGroupActivity context; the other one requires
		// FbFriendActivity. A different context makes the cast throw.
		this.globalData = (GlobalData)((SoundGroupActivity)mContext).getApplication();
		// No stub, empty or failure image is set, so a missing or failed icon leaves the view
		// blank.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(200))
				.build();
	}
	
	public SoundGroupViewAdapter(Context context, ArrayList<SoundGroup> items, ContactListener contactListener)
	{
		this.mContext = context;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mSoundGroup = items;
		this.globalData = (GlobalData)((FbFriendActivity)mContext).getApplication();
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(200))
				.build();
	}
	
	@Override
	public int getCount() {
		return mSoundGroup.size();
	}

	@Override
	public Object getItem(int index) {
		return mSoundGroup.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}
	
	String mPosition;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final SoundGroupViewHolder holder;
		mPosition = String.valueOf(position);
        SoundGroup data = mSoundGroup.get(position);
        
        if (convertView == null) {
            holder = new SoundGroupViewHolder();
            convertView = mInflater.inflate(R.layout.list_sound_group_view, null);
            holder.img = (ImageView) convertView.findViewById(R.id.fblistrowImageView);
            holder.title = (TextView) convertView.findViewById(R.id.listrowTitle);
            holder.title.setTextColor(Color.BLACK);
            holder.author = (TextView) convertView.findViewById(R.id.listrowSubTitle);
            holder.author.setTextColor(Color.rgb(153, 153, 153));

            convertView.setTag(holder);
        } else {
            holder = (SoundGroupViewHolder) convertView.getTag();
        }

        holder.img.setTag(position);
        
        // The author line is always hidden here, even though its text is still filled in below.
        holder.author.setVisibility(View.GONE);
        if(data.getTitle() != null){
        	holder.title.setText(data.getTitle());
        }
        else
        {
        	holder.title.setText("No Name");
        }
        
        if(data.getUserNick() != null){
        	holder.author.setText(data.getUserNick());
        }
        else
        {
        	holder.author.setText("");
        }

        // Clear bitmap, drawable and background so a recycled row keeps no earlier icon; with a
        // null icon URL the row stays blank.
        holder.img.setImageBitmap(null);
    	holder.img.setImageDrawable(null);
    	holder.img.setBackgroundDrawable(null);
        if (data.getIconUrl() != null)
        {
        	// No loading listener is passed, so icons appear without the first-display fade.
        	mImageLoader.displayImage(data.getIconUrl(), holder.img, options);
        }
        else
        {
        	mImageLoader.cancelDisplayTask(holder.img);
        }
        // Null values leave whatever the recycled holder held before.
        if(data.getUserNo() != null)
        	holder.userNo = data.getUserNo();
        if(data.getUserNick() != null)
        	holder.userNick = data.getUserNick();
        return convertView;
	}
	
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
	
	/**
	 * Requires an FbFriendActivity context and a connected chat; when it is not connected, nothing
	 * happens and no toast is shown.
	 */
	final View.OnClickListener btnCommentListener = new View.OnClickListener() {
		public void onClick(View v) {
			try
			{
				int position = (Integer)v.getTag();
				SoundGroup data = mSoundGroup.get(position);
				
				// The guard checks the nickname, but the lookup below uses the user number.
				if(data != null && data.getUserNick() != null)
				{
					GlobalData gd = ((GlobalData)((FbFriendActivity)mContext).getApplication());
					//NULL CHECK
					if(gd != null && gd.getFbChat() != null && gd.getFbChat().isConnected())
					{
						RosterEntry re = gd.getFbChat().getFriend("-" + data.getUserNo() + "@chat.facebook.com");
						if(re != null)
						{
							String kakao_title = mContext.getString(R.string.kakao_msg_title);
							String invite_msg = mContext.getString(R.string.kakao_invite_msg);
							String invite_url = mContext.getString(R.string.invite_facebook_url);
							// Message shape: "[<title>] <own nick><invite text> - <invite url>".
							gd.getFbChat().sendMessage(re, "[" + kakao_title + "] " + gd.getNick() + invite_msg + " - " + invite_url);
							// The success toast appears only if sendMessage returns without
							// throwing.
							Toast.makeText(mContext, mContext.getString(R.string.send_invite_message_success), Toast.LENGTH_LONG).show();
						}
						else
							Toast.makeText(mContext, mContext.getString(R.string.send_invite_message_failed), Toast.LENGTH_LONG).show();
					}
				}
			}
			catch (Exception e)
			{
				// Exceptions from the cast, lookup or send are printed and shown as a failure.
				e.printStackTrace();
				Toast.makeText(mContext, mContext.getString(R.string.send_invite_message_failed), Toast.LENGTH_LONG).show();
			}
		}
	};
}
