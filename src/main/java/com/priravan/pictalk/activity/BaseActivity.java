package com.priravan.pictalk.activity;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseActivity extends Activity {
	
	/**
	 * Every subclass shares the one ImageLoader singleton instead of holding its own loader.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
}
