package com.priravan.pictalk.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.priravan.pictalk.R;
import com.priravan.pictalk.activity.ImageActivity;
import com.priravan.pictalk.common.ImageDownloader;
import com.priravan.pictalk.common.RecycleUtils;
import com.priravan.pictalk.data.GlobalData;
import com.priravan.pictalk.data.ShotListData;
import com.priravan.pictalk.viewholder.ShotViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ShotViewAdapter extends BaseAdapter
{

	Context mContext;
	LayoutInflater mInflater;
	ArrayList<ShotListData> mList;
	ShotViewHolder mHolder;
	
	GlobalData globalData;

	public ShotViewAdapter(Context context, ArrayList<ShotListData> items)
	{

		this.mContext = context;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mList = items;
	}

	private final String LOG_TAG = "ShotViewAdapter";
	private List<WeakReference<ImageView>> mRecycleList = new ArrayList<WeakReference<ImageView>>();

	/**
	 * Weak references whose ImageView has been collected return null, and that null is passed to
	 * recRecycle.
	 */
	public void recycle() {
		for (WeakReference<ImageView> v : mRecycleList) {
			RecycleUtils.recRecycle(v.get());
		}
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
		final ShotViewHolder holder;
		mPosition = String.valueOf(position);

        ShotListData data = mList.get(position);

        if (convertView == null) {
        	holder = new ShotViewHolder();
            convertView = mInflater.inflate(R.layout.list_row_checkbox, null);
            holder.img = (ImageView) convertView.findViewById(R.id.listrowImageView);
            holder.title = (TextView) convertView.findViewById(R.id.listrowTitle);
            holder.title.setTextColor(Color.BLACK);

            holder.check = (CheckBox) convertView.findViewById(R.id.group_worldcup_checkbox);
            holder.img.setOnClickListener(imageClick);

            convertView.setTag(holder);
        } else {
        	holder = (ShotViewHolder) convertView.getTag();
        }
        
        // Tags are reset on every bind because rows are recycled; the image click reads its
        // position from this tag.
        holder.img.setTag(position);
        holder.title.setTag(position);

    	// Clear the old picture so a recycled row does not show the previous profile while
    	// downloading.
    	holder.img.setImageBitmap(null);
    	holder.img.setBackgroundDrawable(null);
    	
        // All thumbnails (1, 2, 3) are tried before any full-size image; with no profile or no
        // URLs the default image is shown.
        if(data.getProfile() != null)
        {
            if ((null != data.getProfile().getImage1_s()))
            {
                ImageDownloader.download(data.getProfile().getImage1_s(), holder.img);
            }
            else if (null != data.getProfile().getImage2_s())
            {
                ImageDownloader.download(data.getProfile().getImage2_s(), holder.img);
            }
            else if (null != data.getProfile().getImage3_s())
            {
                ImageDownloader.download(data.getProfile().getImage3_s(), holder.img);
            }
            else if (null != data.getProfile().getImage1())
            {
                ImageDownloader.download(data.getProfile().getImage1(), holder.img);
            }
            else if (null != data.getProfile().getImage2())
            {
                ImageDownloader.download(data.getProfile().getImage2(), holder.img);
            }
            else if (null != data.getProfile().getImage3())
            {
                ImageDownloader.download(data.getProfile().getImage3(), holder.img);
            }
            else
            {
                holder.img.setImageResource(R.drawable.default_profile_image);
            }
        }
        else
        {
        	holder.img.setImageResource(R.drawable.default_profile_image);
        }

        // The title falls back from profile name to writer_userinfo to "Who?".
        if(data.getProfile() != null){
        	holder.title.setText(data.getProfile().getName());
        }
        else if(data.getWriter_userinfo() != null){
        	holder.title.setText(data.getWriter_userinfo());
        }
        else
        {
        	holder.title.setText("Who?");
        }
        
        return convertView;
	}
	
	/**
	 * Opens ImageActivity with the full-size images 1 to 3 in that order. If only thumbnails exist
	 * the list is empty, but the activity still starts.
	 */
	final View.OnClickListener imageClick = new View.OnClickListener() {
		public void onClick(View v) {
			// This cast relies on the Integer tag set in getView.
			int position = (Integer)v.getTag();
			ShotListData data = mList.get(position);
			if(data.getProfile() == null)
			{
				return;
			}

			Intent intent = new Intent(mContext, ImageActivity.class);
			ArrayList<String> imageUrlList = new ArrayList<String>();
			if(data.getProfile().getImage1() != null)
			{
				imageUrlList.add(data.getProfile().getImage1());
			}
			if(data.getProfile().getImage2() != null)
			{
				imageUrlList.add(data.getProfile().getImage2());
			}
			if(data.getProfile().getImage3() != null)
			{
				imageUrlList.add(data.getProfile().getImage3());
			}
			intent.putStringArrayListExtra("imageUrlList", imageUrlList);
			mContext.startActivity(intent);
		}
	};
}
