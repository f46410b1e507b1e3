package com.priravan.pictalk.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.priravan.pictalk.activity.PaintActivity;
import com.priravan.pictalk.common.RecycleUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Pages of sticker grids. Each page is built on demand and removed from the pager when destroyed.
 */
public class StickerPagerAdapter extends PagerAdapter {
	private int count = 10;

	private HashMap<Integer, ArrayList<String>> mImages;
	private Context mContext;
	private Activity mActiviy;
	private List<WeakReference<View>> mRecyleList = new ArrayList<WeakReference<View>>();
	
	/**
	 * This constructor leaves the image map and activity unset.
	 */
	public StickerPagerAdapter(Context c) {
		mContext = c;
	}

	public StickerPagerAdapter(Context c, HashMap<Integer, ArrayList<String>> images, Activity activity) {
		mContext = c;
		mImages = images;
		mActiviy = activity;
	}

	@Override
	public boolean isViewFromObject(View container, Object object) {
		return container == object;
	}

	/**
	 * Reports three rounds of the groups. With count 10 there are 30 pages, and page 23 shows
	 * group 3.
	 */
	public int getCount() {
		return count * 3;
	}

	public void setCount(int c) {
		this.count = c;
	}

	public void recycle() {
		for (WeakReference<View> ref : mRecyleList) {
			RecycleUtils.recRecycle(ref.get());
		}
	}
	
	@Override
	public Object instantiateItem(View container, int position) {
		int realIndex = position % (count); // pages cycle through the sticker groups
		ArrayList<String> data;
		GridView gv = new GridView(mContext);
		// The image map is keyed by group index, from 0 to count - 1.
		data = mImages.get(realIndex);
		gv.setAdapter(new GridImageAdapter(mContext, data));
		gv.setOnItemClickListener(mMessageClicked);
		gv.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		gv.setNumColumns(4);
		gv.setHorizontalSpacing(20);
		gv.setVerticalSpacing(20);
		// The four columns share the spare width.
		gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		((ViewPager) container).addView(gv);
		// Held weakly so recycle() can reach every grid built so far without keeping it alive.
		// Entries are never removed.
		mRecyleList.add(new WeakReference<View> (gv));
		return gv;
	}
	
	/**
	 * Expects each cell's tag to be a file path string. The activity given to the constructor must
	 * be a PaintActivity.
	 */
	private final AdapterView.OnItemClickListener mMessageClicked = new AdapterView.OnItemClickListener() {      
	      @Override
	      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			String filePath = (String) v.getTag();
			((PaintActivity) mActiviy).showStickerImage(filePath);
	      }
	    };

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// No pager state is saved, and restoreState ignores what it gets.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}
}
