/*
 * Builds each connection as BaseImageDownloader does, then sets the host name verifier on https
 * connections only; plain http connections return unchanged.
 */
package com.priravan.pictalk.common;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import org.apache.http.conn.ssl.SSLSocketFactory;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;

/**
 * Universal Image Loader's downloader for the app's pictures: http(s) URLs, with the same host
 * name check on https as the API client (ServerData.getNewHttpClient).
 */
public class AuthImageDownloader extends BaseImageDownloader {

	public AuthImageDownloader(Context context, int connectTimeout, int readTimeout) {
		super(context, connectTimeout, readTimeout);
	}

	@Override
	protected HttpURLConnection createConnection(String url) throws IOException {
		HttpURLConnection conn = super.createConnection(url);
		if (conn instanceof HttpsURLConnection) {
			((HttpsURLConnection) conn).setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		}
		return conn;
	}
}
