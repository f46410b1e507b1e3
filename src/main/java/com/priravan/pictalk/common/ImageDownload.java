package com.priravan.pictalk.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priravan.pictalk.data.ServerData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ImageDownload {

	private static final String LOG_TAG = "ImageDownload";
	final String cachePath = "data/data/com.priravan.pictalk/app_files";
	private static int MAX_CACHE_SIZE = 50;
	private Context context;
	private Object callTarget;
	private String callMethod;
	private String[] params;
	private String filePath;

	public ImageDownload(Context context) {
		this.context = context;
	}

	public ImageDownload(Context context, Object target, String callMethod) {
		this.context = context;
		registerCallback(target, callMethod);
	}

	public ImageDownload(Context context, Object target, String callMethod,
			String filePath) {
		this.context = context;
		this.filePath = filePath;
		registerCallback(target, callMethod);
	}

	public ImageDownload(Context context, String[] params) {
		this.context = context;
		this.params = params;
	}

	public void registerCallback(Object target, String method) {
		callTarget = target;
		callMethod = method;
	}

	protected void invokeCallback() {
		invokeCallback(callTarget, callMethod);
	}

	/**
	 * Only public no-argument methods are found, inherited ones included. A missing method or an
	 * exception thrown inside it is printed and swallowed, so the caller never sees a failure.
	 */
	protected void invokeCallback(Object target, String method) {
		if (target == null || method == null)
			return;
		try {
			// java 객체를 불러올때 보통 Class 형태로 불러 오는데 invoke 가 불가능하여
			// target 으로 넘어온 객체의 Class를 가져와서
			// target Class에 선언되어 있는 callMethod라는 메소드를 invoke 한다.
			Class<?> targetClass = target.getClass();
			Method invocation = targetClass.getMethod(method);
			invocation.invoke(target);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Repeats until fewer than MAX_CACHE_SIZE entries remain or the directory can't be listed.
	 * Each pass deletes the entry with the greatest lastModified, so it stops only if deletions
	 * succeed.
	 */
	private static void ManageFileCache(String cachePath) {
		while (true) {
			long lastModified = 0;
			File targetFile = null;

			File[] fies = (new File(cachePath)).listFiles();

			if (fies == null || fies.length < MAX_CACHE_SIZE)
				break;

			for (File f : fies) {
				if (lastModified < f.lastModified()) {
					lastModified = f.lastModified();
					targetFile = f;
				}
			}

			if (targetFile != null)
				targetFile.delete();
		}
	}

	/**
	 * Whitespace-only strings count as empty, so a tag of "  " is treated like no tag.
	 */
	private boolean isNull(String data) {
		boolean flag = false;
		try {
			if (data == null || data.trim().length() == 0)
				flag = true;
		} catch (Exception e) {
			flag = true;
		}
		return flag;
	}

	/**
	 * The view's tag is expected to hold the image URL. With no tag the callback still fires, so
	 * the caller is notified even though nothing loads.
	 */
	public void loadImage(ImageView dstImageView) {
		String url;

		if (dstImageView.getTag() == null) {
			if (callMethod != null && callTarget != null)
				invokeCallback();

			return;
		}

		url = dstImageView.getTag().toString();

		// An empty tag returns without invoking the callback, unlike a null tag.
		if (isNull(url))
			return;

		if (checkFile(convertUrlToFileName(url))) {
			loadFile(dstImageView);
			if (callMethod != null && callTarget != null)
				invokeCallback();
		} else {
			// The download finishes asynchronously; the task sets the image and fires the
			// callback.
			new ImageDownloadTask().execute(dstImageView);
		}
	}

	public void loadImage(LinearLayout dstImageView) {
		Log.d(LOG_TAG, "loadImage running");
		try {
			String url;

			if (dstImageView.getTag() == null) {
				if (callMethod != null && callTarget != null)
					invokeCallback();

				return;
			}

			url = dstImageView.getTag().toString();

			if (isNull(url))
				return;

			if (checkFile(url)) {
				loadFile(dstImageView);
				if (callMethod != null && callTarget != null)
					invokeCallback();
			} else {
				// An existing file at filePath is deleted first, so this path always downloads
				// fresh instead of reusing it.
				if (!checkFile(filePath)) {
					Log.d(LOG_TAG, "ImageDownloadTaskLinear gogo");
					new ImageDownloadTaskLinear().execute(dstImageView);
				} else {
					Log.d(LOG_TAG, "Exist File delete gogo");
					deleteFile(filePath);
					new ImageDownloadTaskLinear().execute(dstImageView);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * filePath 에 파일이 없을 때만 url 을 내려받는다.
	 * 
	 * @param url
	 * @param filePath
	 */
	public void downloadFile(final String url, final String filePath) {
		// Skips the download, and so its callback, when a usable file already exists at filePath.
		if (!checkFile(filePath)) {
			Log.d(LOG_TAG,
					"new file found, goto download task thread downloadfile()");
			Log.d(LOG_TAG, "file path : " + filePath);

			new ImageDownloadOnlyTask().execute(url, filePath);
		}
	}

	public void downloadImage(final String url, final String filePath) {
		if (!checkFile(filePath)) {
			Log.d(LOG_TAG,
					"new file found, goto download task thread!!!");
			Log.d(LOG_TAG, "file path : " + filePath);

			new ImageDownloadOnlyTask().execute(url, filePath);
		} else {
			 Log.d(LOG_TAG, "already file download, exist file!!!!");
		}
	}

	/**
	 * Files under 1000 bytes count as absent, so a truncated or empty download is fetched again. A
	 * null path throws here rather than returning false.
	 */
	private boolean checkFile(String filePath) {
		File file = new File(filePath);

		if (file == null)
			return false;

		if (file.length() < 1000)
			return false;

		return file.canRead();
	}

	private boolean deleteFile(String filePath) {
		boolean success = false;

		try {
			File file = new File(filePath);
			success = file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return success;
	}

	private String convertUrlToFileName(String urlString) {
		String fileName = urlString;
		fileName = fileName.replaceAll("\\/", "_");
		fileName = fileName.replaceAll("\\:", "_");
		fileName = fileName.replaceAll("\\.", "_");

		return context.getCacheDir() + "/" + fileName + ".jpg";
	}

	private void loadFile(ImageView dstImageView) {
		String fullPathFileName = convertUrlToFileName(dstImageView.getTag()
				.toString());
		Log.w("ImageDownloader | loadFile()", " : " + fullPathFileName);
		dstImageView.setImageDrawable(Drawable.createFromPath(fullPathFileName));
	}

	private void loadFile(LinearLayout dstImageView) {
		String fullPathFileName = convertUrlToFileName(dstImageView.getTag()
				.toString());
		Log.e("ImageDownloader | loadFile()", " : " + fullPathFileName);
		dstImageView.setBackgroundDrawable(Drawable
				.createFromPath(fullPathFileName));
	}

	private class ImageDownloadOnlyTask extends
			AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			return asyncImageDownload(params[0], params[1]);
		}

		/**
		 * The callback fires even when the download failed and result is null.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			invokeCallback();
		}
	}

	private class ImageDownloadTask extends AsyncTask<ImageView, Integer, String> {
		private ImageView dstImageView;

		@Override
		protected String doInBackground(ImageView... params) {
			dstImageView = params[0];
			return asyncImageDownloadUrl(dstImageView.getTag().toString());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dstImageView.setImageDrawable(Drawable.createFromPath(result));

			if (callMethod != null && callTarget != null)
				invokeCallback();
		}
	}

	private class ImageDownloadTaskLinear extends AsyncTask<LinearLayout, Integer, String> {
		private LinearLayout dstImageView;

		@Override
		protected String doInBackground(LinearLayout... params) {
			dstImageView = params[0];
			return asyncImageDownload(dstImageView.getTag().toString());
		}	

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// A null or empty result leaves the background unchanged, but the callback below
				// still fires.
				if (result != null && !result.isEmpty())
					dstImageView.setBackgroundDrawable(Drawable
							.createFromPath(result));
				if (callMethod != null && callTarget != null)
					invokeCallback();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Synchronized, so two-argument downloads on one instance run one at a time and never write
	 * concurrently.
	 */
	private synchronized String asyncImageDownload(String imagePath, String saveLocPath) {
		String retval = null;

		try {
			HttpClient httpClient = ServerData.getNewHttpClient();
			HttpParams params = httpClient.getParams();
			HttpGet getRequest = new HttpGet(imagePath);
			// Both the connect and read timeouts are 20000 ms (20 s).
			HttpConnectionParams.setConnectionTimeout(params, 20000);
			HttpConnectionParams.setSoTimeout(params, 20000);
			HttpResponse response = httpClient.execute(getRequest);

			int statusCode = response.getStatusLine().getStatusCode();

			// Only status 200 writes a file; any other status, or an exception, returns null.
			if (statusCode == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();

				byte[] rlt = new byte[1024];
				File packageFile = new File(saveLocPath);

				FileOutputStream fos = new FileOutputStream(packageFile);
				int size;
				// Copies in 1024-byte chunks until read returns -1 at end of stream.
				while ((size = is.read(rlt)) > 0) {
					fos.write(rlt, 0, size);
				}

				fos.close();
				is.close();

				retval = packageFile.toString();
				return retval;
			} else {
				Log.d(LOG_TAG, "Error " + statusCode
						+ " while retrieving bitmap from " + imagePath);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retval;
	}

	private String asyncImageDownload(String imagePath) {
		String retval = null;

		try {
			HttpClient httpClient = ServerData.getNewHttpClient();
			HttpParams params = httpClient.getParams();
			HttpGet getRequest = new HttpGet(imagePath);
			HttpConnectionParams.setConnectionTimeout(params, 20000);
			HttpConnectionParams.setSoTimeout(params, 20000);
			HttpResponse response = httpClient.execute(getRequest);

			int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();

				byte[] rlt = new byte[1024];
				// Writes to the filePath given to the constructor, not to a name derived from the
				// URL.
				File packageFile = new File(filePath);

				FileOutputStream fos = new FileOutputStream(packageFile);
				int size;
				while ((size = is.read(rlt)) > 0) {
					fos.write(rlt, 0, size);
				}

				fos.close();
				is.close();

				retval = packageFile.toString();
				return retval;
			} else {
				Log.d(LOG_TAG, "Error " + statusCode
						+ " while retrieving bitmap from " + imagePath);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retval;
	}

	private String asyncImageDownloadUrl(String imagePath) {
		String retval = null;

		try {
			HttpClient httpClient = ServerData.getNewHttpClient();
			HttpParams params = httpClient.getParams();
			HttpGet getRequest = new HttpGet(imagePath);
			HttpConnectionParams.setConnectionTimeout(params, 20000);
			HttpConnectionParams.setSoTimeout(params, 20000);
			HttpResponse response = httpClient.execute(getRequest);

			int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();

				byte[] rlt = new byte[1024];
				// Saves under the name built by convertUrlToFileName, which loadFile(ImageView)
				// also uses.
				File packageFile = new File(
						convertUrlToFileName(imagePath));

				FileOutputStream fos = new FileOutputStream(packageFile);
				int size;
				while ((size = is.read(rlt)) > 0) {
					fos.write(rlt, 0, size);
				}

				fos.close();
				is.close();

				retval = packageFile.toString();
				return retval;
			} else {
				Log.d(LOG_TAG, "Error " + statusCode
						+ " while retrieving bitmap from " + imagePath);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retval;
	}
}
