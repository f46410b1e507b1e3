package com.priravan.pictalk.common;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Background thread that decodes the queued image files one by one and hands each bitmap to the
 * listener (on this thread; the listener posts to the UI itself).
 */
public class ImageLoader extends Thread {

	public interface ImageLoadListener {
		void handleImageLoaded(ViewSwitcher aViewSwitcher, ImageView aImageView, Bitmap aBitmap);
	}

	private static class QueueItem {
		String path;
		ImageView imageView;
		ViewSwitcher viewSwitcher;
	}

	private final LinkedBlockingQueue<QueueItem> mQueue = new LinkedBlockingQueue<QueueItem>();
	private final ImageLoadListener mListener;
	private volatile boolean mRunning = true;

	public ImageLoader(ImageLoadListener listener) {
		mListener = listener;
	}

	public void queueImageLoad(String path, ImageView imageView, ViewSwitcher viewSwitcher) {
		QueueItem item = new QueueItem();
		item.path = path;
		item.imageView = imageView;
		item.viewSwitcher = viewSwitcher;
		mQueue.add(item);
	}

	@Override
	public void run() {
		while (mRunning) {
			try {
				QueueItem item = mQueue.take();
				Bitmap bitmap = UtilImage.SafeDecodeBitmapFile(item.path);
				if (bitmap != null && mListener != null) {
					mListener.handleImageLoaded(item.viewSwitcher, item.imageView, bitmap);
				}
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public void stopThread() {
		mRunning = false;
		interrupt();
	}
}
