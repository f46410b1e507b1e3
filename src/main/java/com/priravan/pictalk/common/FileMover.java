/*
 * Copies one InputStream into a file in 8 KB chunks; moveIt takes ownership of the stream and
 * closes it whether or not the copy succeeds.
 */
package com.priravan.pictalk.common;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a stream (an asset) into a file, then closes both.
 */
public class FileMover {
	private InputStream mInputStream;
	private String mDestPath;

	public FileMover(InputStream inputStream, String destPath) {
		mInputStream = inputStream;
		mDestPath = destPath;
	}

	public void moveIt() throws IOException {
		// An existing file at the path is truncated and rewritten.
		OutputStream out = new FileOutputStream(mDestPath);
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = mInputStream.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.flush();
		} finally {
			// Both streams are closed after one call, so a FileMover can copy only once.
			out.close();
			mInputStream.close();
		}
	}
}
