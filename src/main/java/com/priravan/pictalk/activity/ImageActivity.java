/*
 * Reads the URL list from the intent, using an empty list if it is missing, and feeds it to an
 * ImageAdapter inside a Gallery. The counter text is kept in step by the selection callback.
 */
package com.priravan.pictalk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.priravan.pictalk.R;
import com.priravan.pictalk.adapter.ImageAdapter;

import java.util.ArrayList;

/**
 * Shows the profile pictures of the imageUrlList extra in a gallery, with "n / count" under it.
 */
public class ImageActivity extends Activity {

	private TextView imageCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image);

		ArrayList<String> imageUrlList = getIntent().getStringArrayListExtra("imageUrlList");
		if (imageUrlList == null)
			imageUrlList = new ArrayList<String>();
		final int count = imageUrlList.size();

		imageCount = (TextView) findViewById(R.id.image_count);
		// Before any selection the first picture is assumed. An empty list shows "0 / 0", since no
		// item can be selected then.
		imageCount.setText(count > 0 ? "1 / " + count : "0 / 0");

		Gallery gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setAdapter(new ImageAdapter(this, imageUrlList));
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position is zero-based, so the third picture shows "3 / count".
				imageCount.setText((position + 1) + " / " + count);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
}
