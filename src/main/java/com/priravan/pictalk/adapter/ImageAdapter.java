package com.priravan.pictalk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.priravan.pictalk.common.ImageDownloader;

import java.util.ArrayList;

/**
 * Gallery adapter that creates a new ImageView on every call, with no view reuse, and loads
 * mImageUrl[i] into it.
 */
public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	ArrayList<String> mImageUrl;

	public ImageAdapter(Context c, ArrayList<String> imageUrl) {
	    mContext = c;
	    this.mImageUrl = imageUrl;
	}

	@Override
	public int getCount() {
		return this.mImageUrl.size();
	}

	@Override
	public Object getItem(int i) {
		return this.mImageUrl.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ImageView imageView = new ImageView(mContext);
		String lPath = (String) getItem(i);

		ImageDownloader.downloadRect(lPath, imageView);

		// Gallery.LayoutParams is used here because the parent is a Gallery.
		imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
		return imageView;
	}
}
