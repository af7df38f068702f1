/*
 * Shows one story in a WebView, loading its saved story.html from disk when it is current and
 * otherwise downloading it first. The text download starts at once. Its callback then starts the
 * optional hero image download and loads the file, and the image callback has the page refresh its
 * hero image.
 */
package com.bradania.controller.controllers;

import android.util.Log;
import android.webkit.WebView;

import com.bradania.busObj.Story;
import com.bradania.download.UrlToFileOperation;
import com.bradania.download.UrlToImageOperation;
import com.bradania.download.UrlToImageOperationCallback;
import com.bradania.download.UrlToTextOperation;
import com.bradania.download.UrlToTextOperationCallback;
import com.bradania.utilities.FileManagerUtility;

public class DownloadStoryOperation implements UrlToImageOperationCallback, UrlToTextOperationCallback {
	private Story myStory;
	private WebView myPublishTarget;
	/**
	 * Null when the story has no thumbnail link; built in loadStory and run from
	 * textDidFinishDownload.
	 */
	private UrlToFileOperation imageOperation;
	
	public DownloadStoryOperation(Story story, WebView publishToView)  {
		myStory = story;
		myPublishTarget = publishToView;
	}

	public void execute() {
		loadStory();
	}
	
	private void loadStory() {
		// check if story is saved locally
		String path = FileManagerUtility.createPathFromGuid(myStory.getGuid());
		String storyPath = path + "/story.html" ;
		
		// Disk is used only when the story is not flagged for refresh and its file exists.
		if ((myStory.getFilesNeedRefresh() == false) && (FileManagerUtility.fileExistsAtPath(storyPath))) {
			Log.v("BradaNia", "DownloadStoryOperation is loading the story from disk: " + storyPath);
			loadStoryFromDisk();
		} else {
			Log.v("BradaNia", "DownloadStoryOperation is downloading the story: " + myStory.getTitle());
			//story is not present on disk, fetch from the web
			UrlToFileOperation operation = new UrlToTextOperation(myStory, myStory.getLink(), storyPath, this);
			operation.execute();
			// the hero image is fetched once the text download has finished
			if ((myStory.getThumbnailLink() != null) && (myStory.getThumbnailLink().length() > 0)) {
				path = path + "/big.jpg";
				// Example: link ".../x/story.html" gives ".../x/big.jpg", saved beside story.html.
				String imageLink = myStory.getLink().replace("story.html", "big.jpg");
				imageOperation = new UrlToImageOperation(myStory, imageLink, path, this);
			} else {
				imageOperation = null;
			}
		}
	}
	
	private void loadStoryFromDisk() {
		String path = FileManagerUtility.createPathFromGuid(myStory.getGuid());
		String storyPath = path + "/story.html" ;
		myPublishTarget.loadUrl("file://" + storyPath);
	}
	
	@Override
	public void textDidFinishDownload(UrlToTextOperation urlToTextOperation) {
		if (imageOperation != null) {
			imageOperation.execute();
		}
		// The text is shown at once, without waiting for the hero image.
		loadStoryFromDisk();
	}

	@Override
	public void imageDidFinishDownload(UrlToImageOperation op) {
		// Calls the page's reload_hero_image JavaScript function, then reloads the WebView.
		myPublishTarget.loadUrl("javascript:reload_hero_image();");
		myPublishTarget.reload();
	}
}
