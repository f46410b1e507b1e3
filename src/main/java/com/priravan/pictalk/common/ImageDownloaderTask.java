package com.priravan.pictalk.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.priravan.pictalk.data.ServerData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Background loader that turns a url into a Bitmap and hands it to an ImageView, a ViewSwitcher,
 * or nobody, depending on the constructor.
 */
public class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap>
{
	private static final String LOG_TAG = "ImageDownloaderTask";

	// Hold a reference to the image view
	private WeakReference<ImageView> imageViewReference = null;

	// For the progress bar
	private WeakReference<ViewSwitcher> viewSwitcherReference = null;

	// Hold the url we are trying to get
	public String targetUrl;
	public String url;

	private boolean bCache;
	private boolean bFacebook;
	private boolean bRect;
	private boolean mJustBitmap;
	public boolean onbtn;
	private ImageView mImgView;
	public Context mContext;

	/**
	 * Only this constructor sets bRect to true. The others leave it false, so their images get
	 * rounded corners unless setbRect is called.
	 */
	public ImageDownloaderTask(String url, ImageView imageView)
	{
		targetUrl = url;
		imageViewReference = new WeakReference<ImageView>(imageView);
		bCache = true;
		bFacebook = false;
		bRect = true;
	}

	public ImageDownloaderTask(String url, ImageView imageView, boolean bfacebook)
	{
		targetUrl = url;
		imageViewReference = new WeakReference<ImageView>(imageView);
		bCache = true;
		bFacebook = bfacebook;
	}

	public ImageDownloaderTask(String url, ImageView imageView, ViewSwitcher viewSwitcherReference)
	{
		targetUrl = url;
		imageViewReference = new WeakReference<ImageView>(imageView);
		this.viewSwitcherReference = new WeakReference<ViewSwitcher>(viewSwitcherReference);
		bCache = false;
		bFacebook = false;
	}

	/**
	 * No image view is held here, so onPostExecute never displays or caches the result of a task
	 * built this way.
	 */
	public ImageDownloaderTask(String url, Bitmap retBitmap, boolean justBitmap) {
		targetUrl = url;
		mJustBitmap = justBitmap;
		bCache = false;
		bFacebook = false;
	}
	
	//Actual download method.
	@Override
	protected Bitmap doInBackground(String... params) 
	{
		// The url to fetch comes from execute(), while targetUrl is used only as the memory cache
		// key.
		return saveDownloadBitmap(params[0]);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) 
	{
		// Once complete, see if ImageView is still around and set bitmap.
		try
		{
			// A cancelled task still runs the steps below, but with a null bitmap.
			if (isCancelled()) 
			{
				// Means the async task has been cancelled
				bitmap = null;
			}

			if (imageViewReference != null) 
			{
				ImageView imageView = imageViewReference.get();
				ImageDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
				// The view may have been reused for a newer request. Only the task its
				// DownloadedDrawable points to may set the image, so stale results are dropped.
				if (this == bitmapDownloaderTask) 
				{
					if(bCache)
					{
						// Bitmap Caching
						ImageDownloader.mImageCache.put(targetUrl, bitmap);
					}

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inSampleSize = 1;
					options.inPurgeable = true;
					options.inDither = true;
					
					// On the rounded path a null bitmap clears the view instead of building a
					// drawable from it.
					if(bRect)
					{
						Drawable drawable = new BitmapDrawable(bitmap);
						imageView.setImageDrawable(drawable);						
					}
					else
					{
						if(bitmap != null)
						{
							Bitmap tempBitmap = UtilImage.setRoundCorner(bitmap, 100);
							Drawable drawable = new BitmapDrawable(tempBitmap);
							imageView.setImageDrawable(drawable);							
						}
						else
						{
							imageView.setImageDrawable(null);
						}
					}

					// The switcher's image child replaces the progress view.
					if(viewSwitcherReference != null)
						viewSwitcherReference.get().setDisplayedChild(LazyImageAdapter.IMAGEVIEWINDEX);						
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	//Returns the bitmap download worker task from its imageView
	private ImageDownloaderTask getBitmapDownloaderTask(ImageView imageView) 
	{
		// Returns null for a missing view or one not showing a DownloadedDrawable, which makes the
		// identity check in onPostExecute fail.
		if (imageView != null) 
		{
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof ImageDownloader.DownloadedDrawable) 
			{
				ImageDownloader.DownloadedDrawable downloadedDrawable = (ImageDownloader.DownloadedDrawable) drawable;
				return downloadedDrawable.getBitmapDownloaderTask();
			}
		}

		return null;
	}

	/**
	 * Returns null when the file does not exist, cannot be decoded, or throws.
	 */
	public static Bitmap SafeDecodeBitMapFile(String strFilePath){

		Bitmap bitmap = null;

		try {

			File file = new File(strFilePath);
			if (file.exists()) {
				// decode image size
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(strFilePath, options);

				// Images with an area below 640*640 pixels decode at full size.
				if (options.outHeight * options.outWidth >= 640 * 640) {
					double s = 640;
					// inSampleSize is 2 raised to round(log2(longSide / 640)). For example,
					// 2560x1920 gives log2(4) = 2, so size 4 and a 640x480 result. A 900-pixel
					// long side rounds to 0, so size 1.
					options.inSampleSize = (int) Math.pow(2.0D, (int) Math.round(Math.log(s / Math.max(options.outHeight, options.outWidth)) / Math.log(0.5D)));
		            Log.d(LOG_TAG, "options.inSampleSize : "+options.inSampleSize);
		            
				}

				options.inJustDecodeBounds = false;
				options.inPurgeable = true;
				options.inDither = true;

				bitmap = BitmapFactory.decodeFile(strFilePath, options);
			}

		}catch (Exception e){
			e.printStackTrace();
		}

		return bitmap;
	}

	public static Bitmap SafeDecodeBitMapFile(String strFilePath, int reqWidth, int reqHeight){

		Bitmap bitmap = null;

		try {

			File file = new File(strFilePath);

			if (file.exists()) {

				// decode image size
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(strFilePath, options);
				// As above, with the requested size as the bound.
				if (options.outHeight * options.outWidth >= reqWidth*reqHeight) {
					double s = Math.max(reqWidth, reqHeight);
					options.inSampleSize = (int) Math.pow(2.0D, (int) Math.round(Math.log(s / Math.max(options.outHeight, options.outWidth)) / Math.log(0.5D)));
		            Log.d(LOG_TAG, "options.inSampleSize : "+options.inSampleSize);
				}

				options.inJustDecodeBounds = false;
				options.inPurgeable = true;
				options.inDither = true;

				bitmap = BitmapFactory.decodeFile(strFilePath, options);
			}

		}catch (Exception e){
			e.printStackTrace();
		}

		return bitmap;
	}

	
	/**
	 * Looks in the file cache first, then downloads, writes the file and decodes it back from
	 * disk. Returns null on a non-200 status or any exception.
	 */
	public static Bitmap saveDownloadBitmap(String url) 
	{
		final HttpClient client = ServerData.getNewHttpClient();
		final HttpParams params = client.getParams();

		String strFileName = "";
		String strFilePath = "";
		String strImageUrl = url;
		String strTotalUrl = "";
		boolean bUseFileCache = true;
		Bitmap bitmap = null;

		// Image files are saved under the last segment of the url; for facebook_ names
		// that segment is dropped from the url that is requested
		String[] arrStr = null;
		arrStr = strImageUrl.split("/");

		strFileName = arrStr[arrStr.length-1];
		// The file is named after the last url segment, so urls that share that segment share one
		// cache file.
		strFilePath = "data/data/com.priravan.pictalk/app_files/" + strFileName;
		boolean bFacebook = false;
		arrStr = arrStr[arrStr.length-1].split("_");
		
		// For a last segment whose part before the first underscore matches this prefix, the
		// request goes to the url without that segment. For example, "a/b/facebook_x" is fetched
		// from "a/b" but stored as "facebook_x".
		if(arrStr[0] != null && arrStr[0].equals("facebook"))
		{
			String[] arrStr2 = null;
			arrStr2 = strImageUrl.split("/");
			for(int i = 0; i < arrStr2.length-1; i++)
			{
				if(i == arrStr2.length-2)
					strTotalUrl += arrStr2[i];
				else
					strTotalUrl += arrStr2[i] + "/";
			}

			bFacebook = true;
		}

		if(bFacebook)
			strImageUrl = strTotalUrl;

		Log.d(LOG_TAG, "ImageDownLoad url : " + strImageUrl + " cache : "+ bUseFileCache);

		final HttpGet getRequest = new HttpGet(strImageUrl);

		try 
		{
			// A decodable cached file returns immediately, without any network call.
			if (bUseFileCache) {
				SafeDecodeBitMapFile(strFilePath);
				bitmap = SafeDecodeBitMapFile(strFilePath);
				if (bitmap != null)
					return bitmap;
			}

			// 10-second limits on connecting and on waiting for data.
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 10000);

			HttpResponse response = client.execute(getRequest);

			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) 
			{
				Log.d(LOG_TAG, "Error " + statusCode + " while retrieving bitmap from " + strImageUrl);
				return null;
			} 

			final HttpEntity entity = response.getEntity();
			if(entity != null)
			{
				InputStream inputStream = null;
				try
				{
					inputStream = entity.getContent();

					if(bUseFileCache)
					{
						// Trims the cache directory before the new file is added.
						ManageFileCache("data/data/com.priravan.pictalk/app_files");
						File f = new File(strFilePath);
						FileOutputStream out = new FileOutputStream(f);
						FlushedInputStream flushedInputStream = new FlushedInputStream(inputStream);
						byte[] buffer = new byte[1024];
						int bufferLength = 0;
						try
						{
							// Read bytes to the Buffer until there is nothing more to read(-1).
							while ((bufferLength = flushedInputStream.read(buffer)) > 0) {
								out.write(buffer, 0, bufferLength);
							}

							//Clean up
							out.flush();
							out.close();
							flushedInputStream.close();   
							// Decoding from the written file applies the same 640-pixel
							// downsampling as cached reads.
							bitmap = SafeDecodeBitMapFile(strFilePath);
						}
						catch (IOException e)
						{
							// A failed write gives no bitmap, without aborting the request; the
							// partial file is removed so it is not read back as the cached image
							e.printStackTrace();
							out.close();
							f.delete();
						}

					}
					else {

						// decode image size
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(new FlushedInputStream(inputStream), null, options);
						if (options.outHeight * options.outWidth >= 380*380) {
							double s = 380;
							options.inSampleSize = (int) Math.pow(2.0D, (int) Math.round(Math.log(s / Math.max(options.outHeight, options.outWidth)) / Math.log(0.5D)));
				            Log.d(LOG_TAG, "options.inSampleSize : "+options.inSampleSize);
				            
						}

						options.inPreferredConfig = Bitmap.Config.RGB_565;
						options.inJustDecodeBounds = false;
						options.inPurgeable = true;
						options.inDither = true;

						// The bounds pass consumed the stream, so request the image again
						HttpResponse response1 = client.execute(getRequest);

						final int statusCode1= response1.getStatusLine().getStatusCode();
						if (statusCode1!= HttpStatus.SC_OK)
							return null;
						final HttpEntity entity1 = response1.getEntity();
						if(entity1 != null)
						{
							InputStream inputStream1 = null;
							try
							{
								inputStream1 = entity1.getContent();
								options.inPreferredConfig = Bitmap.Config.RGB_565;
								options.inJustDecodeBounds = false;
								options.inPurgeable = true;
								options.inDither = true;

								bitmap = BitmapFactory.decodeStream(new FlushedInputStream(inputStream1), null, options);
							}
							finally
							{
								if (inputStream1!= null) 
								{
									inputStream1.close();
								}
								entity1.consumeContent();
							}
						}

					}
				}
				finally
				{
					if (inputStream != null) 
					{
						inputStream.close();
					}
					entity.consumeContent();
				}
			}
		} 
		catch (IOException e) 
		{
			getRequest.abort();
			e.printStackTrace();
			return null;
		}
		catch (IllegalStateException e) 
		{
			getRequest.abort();
			e.printStackTrace();
			return null;
		}
		catch (Exception e) 
		{
			getRequest.abort();
			e.printStackTrace();
			return null;
		} 
		finally
		{
			// Only AndroidHttpClient instances are closed here. Other clients are left as they
			// are.
			if ((client instanceof AndroidHttpClient)) 
			{
				((AndroidHttpClient) client).close();
			}
		}

		return bitmap;
	}

	/**
	 * While the directory holds at least nMaxFile files, it deletes the most recently modified
	 * file found. The loop also stops when listing fails or after as many passes as there were
	 * files at the start.
	 */
	private static void ManageFileCache(String strPath)
	{
		int nMaxFile = 50; 
		long nLastModifiedDate = 0;
		long nTempDate = 0;
		File TargetFile = null;
		File[] arrFiles = null;
		int nTotalCount = 0;
		int nCount = 0;

		arrFiles = new File(strPath).listFiles();

		if(arrFiles != null) 
			nTotalCount = arrFiles.length; 

		while(true) 
		{
			arrFiles = new File(strPath).listFiles();
			
			if(arrFiles == null) 
				break; 
			if(arrFiles.length < nMaxFile)
				break;
			
			nLastModifiedDate = 0;
			TargetFile = null;
			for(File file: arrFiles)
			{
				nTempDate = file.lastModified();
				if(nLastModifiedDate < nTempDate)
				{
					nLastModifiedDate = nTempDate;
					TargetFile = file;
				}
			}
			
			if(TargetFile != null) 
				TargetFile.delete(); 

			if(nTotalCount == nCount) 
				break;

			nCount++;
		}
	}

	// Downloads and decodes a bitmap from the given url without any caching.
	static Bitmap downloadBitmap(String urlp) 
	{
		// Decodes at full size (inSampleSize 1) in RGB_565. Any failure aborts the request and
		// returns null.
		final HttpClient client = ServerData.getNewHttpClient();
		final HttpParams params = client.getParams();
		final HttpGet getRequest = new HttpGet(urlp);

		try
		{
			Log.d(LOG_TAG, "Try to Download image from " + urlp);
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 10000);

			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) 
			{ 
				Log.w(LOG_TAG, "Error " + statusCode + " while retrieving bitmap from " + urlp); 
				return null;
			}

			final HttpEntity entity = response.getEntity();
			if (entity != null) 
			{
				InputStream inputStream = null;
				try 
				{
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig= Bitmap.Config.RGB_565;
					options.inSampleSize = 1;
					options.inDither = false;
					options.inPurgeable = true;

					inputStream = entity.getContent(); 
					Log.d(LOG_TAG, "Device width : "+UtilImage.DeviceWidth+", height : "+ UtilImage.DeviceHeight);
					Log.d(LOG_TAG, "inSampleSize : "+Integer.toString(options.inSampleSize));

					return BitmapFactory.decodeStream(new FlushedInputStream(inputStream), null, options);
				} 
				finally 
				{
					if (inputStream != null) 
					{
						inputStream.close();  
					}
					entity.consumeContent();
				}
			}
		} 
		catch (Exception e) 
		{
			// Could provide a more explicit error message for IOException or IllegalStateException
			getRequest.abort();
		} 

		return null;
	}

	/**
	 * Wraps streams given to BitmapFactory so that skip() goes as far as requested unless the end
	 * of the stream is reached.
	 */
	static class FlushedInputStream extends FilterInputStream 
	{
		public FlushedInputStream(InputStream inputStream) 
		{
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException 
		{
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) 
			{
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				// The wrapped stream may skip 0 bytes before its end. Reading one byte makes
				// progress, and a -1 read marks the true end.
				if (bytesSkipped == 0L) 
				{
					int bytes = read();
					if (bytes < 0) 
					{
						break; // reached EOF
					} 
					else 
					{
						bytesSkipped = 1; // read one byte
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}

	public boolean isbRect() {
		return bRect;
	}

	public void setbRect(boolean bRect) {
		this.bRect = bRect;
	}
	
}
