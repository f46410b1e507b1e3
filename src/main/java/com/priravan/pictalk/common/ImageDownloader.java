package com.priravan.pictalk.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ImageDownloader {
	/**
	 * Shared by every caller across the process. It is keyed by URL and has no eviction order; it
	 * is emptied wholesale instead.
	 */
	public static HashMap<String, Bitmap> mImageCache = new HashMap<String, Bitmap>();	
	public static boolean bFacebook = false;
	public final static int IMGAE_CACHE_LIMIT_SIZE = 50;
	
	public static void downloadRect(final String url, final ImageView imageView) {
		try {
			Bitmap bitmap = mImageCache.get(url);

			if (bitmap != null) {
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inPreferredConfig = Bitmap.Config.RGB_565;
				option.inSampleSize = 1;
				option.inPurgeable = true;
				option.inDither = true;

				Drawable drawable = new BitmapDrawable(bitmap);
				imageView.setImageDrawable(drawable);
			} else if (cancelPotentialDownload(url, imageView)) {
				// Clears only once the size exceeds 50, so the cache can hold 51 entries before it
				// is reset.
				if (mImageCache.size() > IMGAE_CACHE_LIMIT_SIZE) {
					mImageCache.clear();
				}
				ImageDownloaderTask task = new ImageDownloaderTask(url, imageView);
				task.setbRect(true);
				DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
				imageView.setImageDrawable(downloadedDrawable);
				task.execute(url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void download(final String url, final ImageView imageView) {
		try {
			Bitmap bitmap = mImageCache.get(url);
	
			if (bitmap != null) {
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inPreferredConfig = Bitmap.Config.RGB_565;
				option.inSampleSize = 1;
				option.inPurgeable = true;
				option.inDither = true;
	
				// Cache hits are drawn with rounded corners of radius 100. downloadRect shows the
				// bitmap unchanged.
				Bitmap setBitmap = UtilImage.setRoundCorner(bitmap, 100);
				Drawable drawable = new BitmapDrawable(setBitmap);
				imageView.setBackgroundDrawable(null);
				imageView.setImageDrawable(drawable);
			} else if (cancelPotentialDownload(url, imageView)) {
				if (mImageCache.size() > IMGAE_CACHE_LIMIT_SIZE) {
					mImageCache.clear();
				}
				ImageDownloaderTask task = new ImageDownloaderTask(url, imageView);
				task.setbRect(false);
				DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);				
				// Any background is removed, so only the placeholder and then the image show.
				imageView.setBackgroundDrawable(null);
				imageView.setImageDrawable(downloadedDrawable);
				task.execute(url);					
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void download(final String url, final ImageView imageView, final ViewSwitcher viewSwitcher) {
		Bitmap bitmap = mImageCache.get(url);

		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			// The switcher's image child is shown right away on a cache hit.
			viewSwitcher.setDisplayedChild(LazyImageAdapter.IMAGEVIEWINDEX);
		} else if (cancelPotentialDownload(url, imageView)) {
			if (mImageCache.size() > IMGAE_CACHE_LIMIT_SIZE) {
				mImageCache.clear();
			}
			
			ImageDownloaderTask task = new ImageDownloaderTask(url, imageView, viewSwitcher);
			DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
			imageView.setImageDrawable(downloadedDrawable);
			task.execute(url);
		}
	}
	
	/**
	 * Returns false when a task for the same URL is already attached to this view, so no duplicate
	 * download starts. A task for a different URL is cancelled so a stale result can't land in the
	 * reused view.
	 */
	private static boolean cancelPotentialDownload(String url, ImageView imageView) {
		ImageDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
		
		if (bitmapDownloaderTask != null) {
			String bitmapUrl = bitmapDownloaderTask.url;
			if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
				bitmapDownloaderTask.cancel(true);
			} else {
				return false;
			}
		}
		return true;
	}

	private static ImageDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof DownloadedDrawable) {
				DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
				return downloadedDrawable.getBitmapDownloaderTask();
			}
		}
		return null;
	}
	
	/**
	 * Transparent placeholder that ties a view to its pending task. The weak reference keeps the
	 * view from holding the task alive, so getBitmapDownloaderTask may return null once the task
	 * is collected.
	 */
	static class DownloadedDrawable extends ColorDrawable {
		private final WeakReference<ImageDownloaderTask> bitmapDownloaderTaskReference;

		public DownloadedDrawable(ImageDownloaderTask bitmapDownloaderTask) {
			super(Color.TRANSPARENT);
			bitmapDownloaderTaskReference = new WeakReference<ImageDownloaderTask>(bitmapDownloaderTask);
		}

		public ImageDownloaderTask getBitmapDownloaderTask() {
			return bitmapDownloaderTaskReference.get();
		}
	}	
}
