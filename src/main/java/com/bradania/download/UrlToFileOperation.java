/*
 * Base for background tasks that fetch a URL into a local file. The constructor parses the
 * address, doInBackground passes it to the subclass's childDoInBackground off the main thread, and
 * onPostExecute forwards to childOnPostExecute on the main thread.
 */
package com.bradania.download;

import android.os.AsyncTask;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

abstract public class UrlToFileOperation extends AsyncTask<Void, Void, Void> {
	private static final String TAG = "UrlToFileOperation";
	/**
	 * Destination path that subclasses read when they write the fetched content.
	 */
	protected String filePath;
	private URL url;

	public UrlToFileOperation(String aUrlPath, String aFilePath)
	{
		try {
			url = new URL(aUrlPath);
		} catch (MalformedURLException e) {
			Log.e("BradaNia", TAG + ": Error constructing path", e);
		}
		filePath = aFilePath;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		childDoInBackground(url, arg0);
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void arg)
	{
		super.onPostExecute(arg);
		this.childOnPostExecute(arg);
	}
	
	abstract public void childOnPostExecute(Void arg);
	abstract public void childDoInBackground(URL url, Void... arg0);

	

}
