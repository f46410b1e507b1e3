/*
 * Fills a grid with one fixed-height image cell per file path, decoding each file through
 * UtilImage.SafeDecodeBitmapFile as the cell is bound.
 */
package com.priravan.pictalk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.priravan.pictalk.common.UtilImage;

import java.util.ArrayList;

/**
 * One page of the sticker grid: a cell per sticker file. Each cell's tag is its file path, which
 * the sticker pager hands to the paint screen on a tap.
 */
public class GridImageAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> mFilePaths;

	public GridImageAdapter(Context c, ArrayList<String> filePaths) {
		mContext = c;
		mFilePaths = filePaths;
	}

	@Override
	public int getCount() {
		// A null path list shows as an empty page.
		return mFilePaths == null ? 0 : mFilePaths.size();
	}

	@Override
	public Object getItem(int position) {
		return mFilePaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells are reused as they are; only new cells get size and scale settings.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			// 64 dp in pixels; at density 2.0 that is 128 px high, while the width fills the
			// column.
			int size = (int) (64 * mContext.getResources().getDisplayMetrics().density);
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		String path = mFilePaths.get(position);
		// The bitmap is decoded again every time a cell is bound; nothing is cached here.
		imageView.setImageBitmap(UtilImage.SafeDecodeBitmapFile(path));
		imageView.setTag(path);
		return imageView;
	}
}
