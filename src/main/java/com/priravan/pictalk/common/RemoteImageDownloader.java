package com.priravan.pictalk.common;

import android.app.Activity;
import android.os.Bundle;

public class RemoteImageDownloader extends Activity{
	private static final String URL = "http://images.example/pds/sample_image.jpg";

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // No content view is set, so the activity shows an empty window.
        super.onCreate(savedInstanceState);
    }    
}
