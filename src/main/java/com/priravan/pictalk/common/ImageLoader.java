/*
 * Defines the callback for a loaded image, which gets the bitmap with its ViewSwitcher and
 * ImageView, on a Thread subclass whose constructor and stop method keep no state.
 */
package com.priravan.pictalk.common;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

/**
 * The loader thread LazyImageAdapter starts and stops. Nothing queues images on it (the adapter
 * downloads through ImageDownloader), so it has no work and ends at once.
 */
public class ImageLoader extends Thread {

	public interface ImageLoadListener {
		void handleImageLoaded(ViewSwitcher aViewSwitcher, ImageView aImageView, Bitmap aBitmap);
	}

	public ImageLoader(ImageLoadListener listener) {
	}

	public void stopThread() {
	}
}
