/*
 * Downloads an image URL to a file, decodes that file into a Bitmap, and then hands itself to a
 * callback on the main thread. Results and failures stay in fields, so the callback reads
 * getImage, getError and getStory from the operation it receives. The story is null when the
 * constructor without a story is used.
 */
package com.bradania.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.bradania.busObj.Story;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

public class UrlToImageOperation extends UrlToFileOperation {
	private UrlToImageOperationCallback myCallback;
	/**
	 * Holds any exception caught in the background work; null means nothing was caught.
	 */
	private Exception error;

	private Bitmap myImage;
	private Story myStory;

	public UrlToImageOperation(Story story, String aUrlPath, String aFilePath, UrlToImageOperationCallback callback) {
		super(aUrlPath, aFilePath);

		this.myStory = story;
		myCallback = callback;
		error = null;
	}

	public UrlToImageOperation(String aUrlPath, String aFilePath, UrlToImageOperationCallback callback) {
		super(aUrlPath, aFilePath);

		myStory = null;
		myCallback = callback;
		error = null;
	}

	@Override
	public void childOnPostExecute(Void arg) {
		if (!isCancelled()) {

			myCallback.imageDidFinishDownload(this);
		}
	}

	@Override
	public void childDoInBackground(URL aUrl, Void... arg0) {
		try (InputStream is = aUrl.openStream()) {
			BufferedInputStream bis = new BufferedInputStream(is);

			ByteArrayBuffer bab = new ByteArrayBuffer(64);
			
			int cur;
			
			// Reads one byte per call, and the buffer starts at 64 bytes and grows as bytes are
			// appended.
			while ((cur = bis.read()) != -1)
			{
				bab.append((byte)cur);
			}

			// If the task was cancelled during the download, no file is written and the image
			// stays null.
			if (!isCancelled()) {
				File destFile = new File(filePath);

				try (FileOutputStream fos = new FileOutputStream(destFile)) {
					fos.write(bab.toByteArray());
				}

				myImage = BitmapFactory.decodeFile(filePath);

			}

		} catch (Exception e) {
			Log.e("BradaNia", "UrlToImageOperation failed", e);
			error = e;
		}

	}

	public Story getStory() {
		return myStory;
	}

	public Bitmap getImage() {
		return myImage;
	}

	public Exception getError() {
		return error;
	}
}
