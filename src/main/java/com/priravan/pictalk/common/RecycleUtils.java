/*
 * Walks a view tree depth-first and detaches every background and ImageView drawable from its
 * view.
 */
package com.priravan.pictalk.common;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class RecycleUtils {

	/**
	 * Unbinds the backgrounds and images of a view and all its children, so their bitmaps can be
	 * freed. The bitmaps are not recycle()d: they may still be held by an image cache.
	 */
	public static void recRecycle(View root) {
		if (root == null) {
			return;
		}
		Drawable background = root.getBackground();
		if (background != null) {
			// Clearing the callback first drops the drawable's link back to the view, so a
			// drawable still held elsewhere no longer keeps the view reachable.
			background.setCallback(null);
			root.setBackgroundDrawable(null);
		}
		if (root instanceof ImageView) {
			Drawable image = ((ImageView) root).getDrawable();
			if (image != null) {
				image.setCallback(null);
				((ImageView) root).setImageDrawable(null);
			}
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Recursion is as deep as the tree; a null child returns at the guard on top.
				recRecycle(group.getChildAt(i));
			}
		}
	}
}
