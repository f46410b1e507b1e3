/*
 * Builds one DisplayImageOptions object that every page shares, plus a PagerAdapter that inflates
 * a page layout for each position, starts that page's load and removes the view when the pager
 * drops it. The current page is saved across recreation, and the saved page takes precedence over
 * the intent's start position. imageLoader comes from BaseActivity.
 */
package com.priravan.pictalk.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.priravan.pictalk.R;

import java.util.ArrayList;

/**
 * Shows the pictures of the IMAGES extra full screen, one page each, starting at IMAGE_POSITION.
 */
public class ImagePagerActivity extends BaseActivity {

	/**
	 * Bundle key for the page index kept across recreation.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";

	private DisplayImageOptions options;
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_image_pager);

		ArrayList<String> imageUrls = getIntent().getStringArrayListExtra("com.priravan.pictalk.universalimageloader.IMAGES");
		if (imageUrls == null)
			imageUrls = new ArrayList<String>();
		// Defaults to the first page when the extra is missing.
		int pagerPosition = getIntent().getIntExtra("com.priravan.pictalk.universalimageloader.IMAGE_POSITION", 0);
		// A restored state overrides the intent, so rotating keeps the page the user was on. The
		// clamp after it also handles an empty list: with size 0, min(p, -1) gives -1 and max(0,
		// -1) gives 0.
		if (savedInstanceState != null)
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		// Callers pass their list row, which can lie past the end of this list.
		pagerPosition = Math.max(0, Math.min(pagerPosition, imageUrls.size() - 1));

		// A null URL shows the placeholder; a failed load shows it too, with a message.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.frame_friends_profile_d)
		.showImageOnFail(R.drawable.frame_friends_profile_d)
		.resetViewBeforeLoading(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter(imageUrls));
		// Called only after the adapter is set, because the pager needs its pages before it can
		// select one.
		pager.setCurrentItem(pagerPosition);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the visible page for onCreate to restore.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	/**
	 * Creates a new view for each page and never reuses one. The ViewPager keeps only the pages
	 * near the current one and calls destroyItem for the rest.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private ArrayList<String> images;
		private LayoutInflater inflater;

		ImagePagerAdapter(ArrayList<String> images) {
			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Inflated without attaching, and added to the container after its load has started.
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

			// The spinner shows while loading and hides on both success and failure. A failure
			// also shows a toast.
			imageLoader.displayImage(images.get(position), imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					Toast.makeText(ImagePagerActivity.this, R.string.alert_msg_FailedImageLoad, Toast.LENGTH_SHORT).show();
					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}
			});

			view.addView(imageLayout, 0);
			// The returned layout is the page's key object, and isViewFromObject and destroyItem
			// both rely on it.
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by their own view, so a view matches only the object that
			// instantiateItem returned for it.
			return view.equals(object);
		}
	}
}
