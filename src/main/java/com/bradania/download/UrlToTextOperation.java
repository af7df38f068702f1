/*
 * Downloads a text URL, decoding it as UTF-8, and saves it to the destination file, then hands
 * itself to a callback on the main thread. Any caught exception is kept for getError. The story
 * passed in is returned unchanged by getStory, so the callback can tell downloads apart.
 */
package com.bradania.download;

import android.util.Log;

import com.bradania.busObj.Story;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

public class UrlToTextOperation extends UrlToFileOperation {

	private UrlToTextOperationCallback myCallback;
	private Exception error;
	private Story myStory;

	public UrlToTextOperation(Story aStory, String aUrlPath,
			String aFilePath, UrlToTextOperationCallback callback) {
		super(aUrlPath, aFilePath);

		myCallback = callback;
		error = null;
		myStory = aStory;
	}

	@Override
	public void childOnPostExecute(Void arg) {
		if (!isCancelled()) {

			myCallback.textDidFinishDownload(this);
		}
	}

	@Override
	public void childDoInBackground(URL aUrl, Void... arg0) {

		try (InputStream is = aUrl.openStream()) {

			 BufferedReader in = new BufferedReader(
			      new InputStreamReader(is, "UTF-8"),
			      BUFFER_SIZE);

			 // Line endings become single newlines, with one after the last line: "a\r\nb" is
			 // saved as "a\nb\n".
			 StringBuilder sb = new StringBuilder();

			 String inputLine;

			 // The readLine call strips line breaks, so each line gets one back.
			 while((inputLine = in.readLine()) != null) {
			   sb.append(inputLine).append('\n');
			 }
			 in.close();
			
			 // A cancelled task writes no file.
			 if (!isCancelled())
			 {
			    File destFile = new File(filePath);

			    try (FileWriter fw = new FileWriter(destFile)) {
			    	fw.write(sb.toString());
			    }
				
			 }
			 
		} catch (Exception e) {
			Log.e("BradaNia", "UrlToTextOperation failed", e);
			error = e;

		}
	}

	public Exception getError() {
		return error;
	}

	public Story getStory() {
		return myStory;
	}
	
	/**
	 * 70 * 1024 gives a read buffer of 71680 characters.
	 */
	private final static int BUFFER_SIZE = 70 * 1024;
}
