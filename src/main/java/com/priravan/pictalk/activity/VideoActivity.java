package com.priravan.pictalk.activity;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.priravan.pictalk.R;
import com.priravan.pictalk.common.SessionManager;
import com.priravan.pictalk.data.GlobalData;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Full-screen intro video, played from a cache copy of a bundled asset. Start or the end of
 * playback closes the screen. Never also deletes the cache copy and records the choice through
 * SessionManager.
 */
public class VideoActivity extends Activity {	

	private MediaPlayer.OnPreparedListener onPrepared = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp){ 
			mp.setLooping(false); 	//동영상을 반복해서 재생하기 위해 true로 변경 
		}
	};
    
    private Context mContext;
	private VideoView mVideoView;
	private FrameLayout videoLayout;
	private Button btnStart, btnNever;
    private GlobalData globalData;
    private SessionManager sessionManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video);
              
        mContext = this;
        globalData = (GlobalData)getApplication();
                
        videoLayout = (FrameLayout)findViewById(R.id.videoLayout);
        videoLayout.setVisibility(View.GONE);
        
        mVideoView = (VideoView)findViewById(R.id.videoView);
        sessionManager = new SessionManager(this);
        
        File fp = new File(globalData.getCachePath()+"/splash_video.mp4");
        // Copies from assets only when the cache file is missing, unreadable or empty. A copy
        // error is printed and the partial copy deleted, so PlayVideo skips it and the next start
        // copies again.
        try {
        	if(fp == null || !fp.exists() || !fp.canRead() || fp.length() <= 0)
        		CopyToFile("video/pictalk_video.mp4", globalData.getCachePath()+"/splash_video.mp4");
        }catch(Exception e) {
        	e.printStackTrace();
        	fp.delete();
        }
        
        
        btnStart = (Button)findViewById(R.id.btnStart);
        btnStart.setOnClickListener(new View.OnClickListener() {
            public void onClick( View v ) {
				mVideoView.stopPlayback();
				mVideoView.suspend();
				
            	finish();
            }
		});

        btnNever = (Button)findViewById(R.id.btnNever);        
        btnNever.setOnClickListener(new View.OnClickListener() {
            public void onClick( View v ) {
				mVideoView.stopPlayback();
				mVideoView.suspend();
				
				// Deleting the copy means the asset is copied again the next time this activity
				// starts.
				File fp = new File(globalData.getCachePath()+"/splash_video.mp4");
            	if(fp != null && fp.exists()) {
            		fp.delete();
            	}
            	
            	if(sessionManager != null) {
            		sessionManager.setVideoView();
            	}
            	
				finish();
            }
		});

        PlayVideo(globalData.getCachePath()+"/splash_video.mp4");
	}
	
	/**
	 * Overwrites output by copying the asset in 1024-byte chunks.
	 */
	private void CopyToFile(String input, String output) throws IOException {
		InputStream is = getAssets().open(input);
		OutputStream os = null;
		try {
			os = new BufferedOutputStream(new FileOutputStream(output));
		
			byte[] buffer = new byte[1024];
			int length;
		
			while ((length = is.read(buffer)) != -1)
				os.write(buffer, 0, length);
		
			os.flush();
		} finally {
			if (os != null)
				os.close();
			is.close();
		}
	}

	private void PlayVideo(String videoPath) {
		if(mVideoView != null) {
			try {
				videoLayout.setVisibility(View.VISIBLE);
				
				// Stops and suspends any earlier playback before a new path is set.
				mVideoView.stopPlayback();
				mVideoView.suspend();
				
				long len = 0;
				File fp = new File(videoPath);
				if(fp.exists())
					len = fp.length();
								
				// A missing or empty file is not played, but the video layout has already been
				// made visible.
				if(len > 0) {
					mVideoView.setVideoPath(videoPath);
					mVideoView.setOnPreparedListener(onPrepared);
					mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							mVideoView.stopPlayback();
							mVideoView.suspend();
							
							finish();
						}
					});
                    mVideoView.start();
                }
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
