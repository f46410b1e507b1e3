/*
 * Gathers image helpers: the screen size, read once when the class loads; the app's private
 * folders for shots and stickers, created on demand; a file decoder that delegates to
 * ImageDownloaderTask; and a rounded-corner copy of a bitmap.
 */
package com.priravan.pictalk.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;

public class UtilImage {

	/**
	 * Both values are read from the system resources at class load, and nothing here updates them
	 * later.
	 */
	public static int DeviceWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
	public static int DeviceHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

	/**
	 * The app's private files folder ("app_files"), created when absent.
	 */
	public static String getCachePath(Context context) {
		return context.getDir("files", Context.MODE_PRIVATE).getAbsolutePath();
	}

	/**
	 * Folder of the shots being composed and sent.
	 */
	public static String getShotCachePath(Context context) {
		return makeDir(getCachePath(context) + "/shot");
	}

	public static String getStickerCachePath(Context context) {
		return makeDir(getCachePath(context) + "/sticker");
	}

	private static String makeDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			// mkdirs also creates missing parents, so the shot and sticker folders can be made on
			// a first run.
			dir.mkdirs();
		}
		return path;
	}

	/**
	 * Decodes a picture file, sampled down when large; null when it can't be read.
	 */
	public static Bitmap SafeDecodeBitmapFile(String path) {
		return ImageDownloaderTask.SafeDecodeBitMapFile(path);
	}

	/**
	 * A copy of the bitmap with its corners rounded by radius pixels.
	 */
	public static Bitmap setRoundCorner(Bitmap bitmap, int radius) {
		// The source bitmap is left untouched; the result is a new bitmap of the same size.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The rounded rectangle is drawn first as a mask; SRC_IN then keeps the bitmap's pixels
		// only where the mask is opaque, which leaves the corners transparent in the ARGB_8888
		// output.
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
