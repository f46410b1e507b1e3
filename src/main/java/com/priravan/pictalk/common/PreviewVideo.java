package com.priravan.pictalk.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.priravan.pictalk.activity.PaintActivity;

import java.io.IOException;
import java.util.List;

/**
 * Preview surface that opens the camera when the surface is created and starts recording straight
 * away into mFilePath.
 */
@SuppressLint("ViewConstructor")
public class PreviewVideo extends SurfaceView implements SurfaceHolder.Callback{
	
	private final static String LOG_TAG = "PreviewVideo";
	/**
	 * Milliseconds, passed to setMaxDuration: 15000 is 15 seconds.
	 */
	private final static int MAX_RECORDING_TIME = 15000;
	
	private Context mContext;
	
	private SurfaceHolder mHolder;
	public MediaRecorder mRecorder;
	public Camera mCamera;
	private String mFilePath;
	
	/**
	 * mRotate is passed to Camera.open as the camera ID and compared with CAMERA_FACING_FRONT.
	 */
	private int mWidth, mHeight, mRotate = 1;
	
	public PreviewVideo(Context context, String filePath) {
		super(context);
		mContext = context;
		mHolder = getHolder();
		mHolder.addCallback(this);
		mFilePath=filePath;
		// Push-buffer surfaces are required for camera preview on older Android versions; newer
		// versions set this automatically.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	public PreviewVideo(Context context, String filePath, MediaRecorder rec) {
		super(context);
		mRecorder = rec;
		mContext = context;
		mHolder = getHolder();
		mHolder.addCallback(this);
		mFilePath=filePath;
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	public PreviewVideo(Context context, String filePath, Camera cam) {
		super(context);
		mCamera = cam;
		mContext = context;
		mHolder = getHolder();
		mHolder.addCallback(this);
		mFilePath=filePath;
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	public PreviewVideo(Context context, String filePath, Camera cam, MediaRecorder rec) {
		super(context);
		mRecorder = rec;
		mCamera = cam;
		mContext = context;
		mHolder = getHolder();
		mHolder.addCallback(this);
		mFilePath=filePath;
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	public PreviewVideo(Context context, String filePath, Camera cam, int rotate, int width, int height) {
		super(context);
		mWidth = width;
		mHeight = height;
		mRotate = rotate;
		mCamera = cam;
		mContext = context;
		mHolder = getHolder();
		mHolder.addCallback(this);
		mFilePath=filePath;
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	public Surface getSufface(){
		return mHolder.getSurface();
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}
	
	private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes) {
        
        double subWidth = 1.0;
        Camera.Size optimalSize = null;
        double targetRatio = (double) mWidth / mHeight;

        for (Camera.Size size : sizes) {
            if (size.height <=640) {
	            double ratio = (double) size.width / size.height;
	            // keep targetRatio as the larger of the two ratios
	            if (targetRatio < ratio) {
	                double tmp = ratio;
	                ratio = targetRatio;
	                targetRatio = tmp;
	            }
	            if (subWidth > targetRatio - ratio) {
	                subWidth = targetRatio - ratio;
	                optimalSize = size;
	            }
            }
        }
        return optimalSize;
	}
	
	 /**
	  * Picks a supported size within 0.05 of the w/h ratio whose height is closest to w. Example
	  * with w=1280, h=720 (ratio 1.778): 1280x720 is off by 560 and 1920x1080 by 200, so 1920x1080
	  * wins.
	  */
	 private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        
        final double ASPECT_TOLERANCE = 0.05;
        double targetRatio = (double) w / h;

        if (sizes == null) return null;
        
        Camera.Size optimalSize = null;

        double minDiff = Double.MAX_VALUE;

        // Try to find an size match aspect ratio and size
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            if (Math.abs(size.height - w) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - w);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            // Fallback ignores the ratio; null is returned only for a null or empty list.
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - w) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - w);
                }
            }
        }
        
        return optimalSize;
	 }
	 
	@SuppressLint("NewApi")
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Camera.Size previewOptimalSize = null;
		try {
			mCamera = Camera.open(mRotate);
			// Rotates the preview 90 degrees; the recorder's orientation hint below uses the same
			// angle.
			mCamera.setDisplayOrientation(90);
			Camera.Parameters parameters = mCamera.getParameters();
			List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
			previewOptimalSize = getOptimalPreviewSize(previewSizes,mWidth, mHeight);
			
			if( previewOptimalSize != null )
			{
				parameters.setPreviewSize(previewOptimalSize.width, previewOptimalSize.height);
			}
			else
			{
				parameters.setPreviewSize(mWidth, mHeight);
			}
			
			mCamera.setParameters(parameters);
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();

			Log.d(LOG_TAG, "previewOptimalSize w : " + previewOptimalSize.width + " h : " + previewOptimalSize.height);
			// The camera must be unlocked after preview starts and before MediaRecorder.setCamera,
			// or the recorder cannot take it over.
			mCamera.unlock();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// MediaRecorder calls must keep this order: camera and sources, then profile, duration and
		// output, then prepare before start.
		try{
			mRecorder = new MediaRecorder();
			mRecorder.setCamera(mCamera);
			mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			
			// Starts from the high-quality profile and overrides it: 15 fps, 2,560,000 bit/s (2.56
			// Mbit/s) video, 44.1 kHz mono audio.
			CamcorderProfile camProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
	        camProfile.videoFrameRate =15;
	        camProfile.videoBitRate = 2560000;
	        camProfile.audioSampleRate = 44100;
	        camProfile.audioChannels = 1;
	        if (previewOptimalSize != null) {
	        	// The recorded frame size follows the chosen preview size, so the recording
	        	// matches what is shown.
	        	camProfile.videoFrameWidth = previewOptimalSize.width;
	        	camProfile.videoFrameHeight = previewOptimalSize.height;
	        }
	        else {
	        	camProfile.videoFrameWidth = mWidth;
	        	camProfile.videoFrameHeight = mHeight;
	        }
	        
	        camProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
	        camProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
	        mRecorder.setProfile(camProfile);
			mRecorder.setMaxDuration(MAX_RECORDING_TIME);
			mRecorder.setOutputFile(mFilePath);
			mRecorder.setPreviewDisplay(mHolder.getSurface());
			mRecorder.setOrientationHint(90);
			// The front camera needs 270 instead of 90; this replaces the earlier hint.
			if (mRotate == Camera.CameraInfo.CAMERA_FACING_FRONT)
				mRecorder.setOrientationHint(270);
			mRecorder.prepare();
			mRecorder.start();
			((PaintActivity)mContext).playDubSound();
		} catch (Exception e) {
			// Removing the callback keeps surfaceDestroyed from releasing the recorder a second
			// time, so the camera is released here as well.
			getHolder().removeCallback(this);
			mRecorder.release();
			mRecorder = null;
			mCamera.release();
			mCamera = null;
		}
	}
	
	private Camera.Size getBestPreviewSize(int width, int height, Camera.Parameters parameters) {
	    Camera.Size result =null;

	    for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
	        if (size.width <= width && size.height <= height) {
	            if (result == null) {
	                result= size;
	            } else {
	                int resultArea= result.width * result.height;
	                int newArea= size.width * size.height;

	                if (newArea > resultArea) result= size;
	            }
	        }
	    }

	    return(result);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			Log.d(LOG_TAG, "Recorder Close Function Release()!!!!!!!!!!!");
			
			// The recorder is released before the camera because it is still using the unlocked
			// camera.
			getHolder().removeCallback(this);
			mRecorder.release();
			mRecorder = null;
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		} catch (Exception e) {
			e.printStackTrace();
			mCamera.release();
			mCamera = null;
			if (mRecorder != null) {
				mRecorder.release();
				mRecorder = null;
			}
		}
	}
	public MediaRecorder getmRecorder() {
		return mRecorder;
	}
	public void setmRecorder(MediaRecorder mRecorder) {
		this.mRecorder = mRecorder;
	}
	public Camera getmCamera() {
		return mCamera;
	}
	public void setmCamera(Camera mCamera) {
		this.mCamera = mCamera;
	}
	
}
