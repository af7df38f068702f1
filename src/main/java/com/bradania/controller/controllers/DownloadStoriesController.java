/*
 * Runs a user-requested bulk download of stories for offline reading as a chain of event-driven
 * steps that share this controller's fields. A BeginDownloadEvent takes the wake lock, shows a
 * "calculating" dialog and signals a feed reload. A later ContinueDownloadEvent picks the stories
 * that lack current files and asks the user to confirm. Confirming queues text and image
 * downloads, whose callbacks save each story and move the progress bar on. Cancel buttons,
 * FeedTimedOutEvent, a failed refresh and the first download error each end the session by
 * dismissing its dialog and releasing the wake lock.
 */
package com.bradania.controller.controllers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.PowerManager;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.bradania.busObj.Category;
import com.bradania.busObj.CategoryManager;
import com.bradania.busObj.Story;
import com.bradania.controller.ConnectionAwareController;
import com.bradania.controller.NPApplicationController;
import com.bradania.controller.UIEvents.BeginDownloadEvent;
import com.bradania.controller.UIEvents.ContinueDownloadEvent;
import com.bradania.controller.UIEvents.DownloadFeedRefreshFailedEvent;
import com.bradania.controller.UIEvents.FeedTimedOutEvent;
import com.bradania.controller.UIEvents.ReloadMainFeedEvent;
import com.bradania.controller.UIEvents.UIEvent;
import com.bradania.dao.CategoryDao;
import com.bradania.dao.SqliteHelper;
import com.bradania.dao.StoryDao;
import com.bradania.download.UrlToFileOperation;
import com.bradania.download.UrlToImageOperation;
import com.bradania.download.UrlToImageOperationCallback;
import com.bradania.download.UrlToTextOperation;
import com.bradania.download.UrlToTextOperationCallback;
import com.bradania.utilities.FileManagerUtility;
import com.bradania.utilities.OperationQueue;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownloadStoriesController extends ConnectionAwareController implements UrlToImageOperationCallback, UrlToTextOperationCallback {
	private OperationQueue downloads;
	private ProgressDialog downloadingProgressAlert;
	private List<Story> storiesToDownload;
	/**
	 * Estimated total in kilobytes: the number of stories to download times STORY_FILE_SIZE. It is
	 * also the target that downloadedSoFar must reach before the progress dialog closes.
	 */
	private int totalFileSize;
	private AlertDialog downloadConfirmation;
	private ProgressDialog calculatingDownloadSizeAlert;
	/**
	 * Kilobytes credited so far, STORY_FILE_SIZE for each finished story text; reset to zero in
	 * downloadAllStories.
	 */
	private int downloadedSoFar;
	private final int STORY_FILE_SIZE = 100; // kilobytes, currently hardcoded
	private PowerManager.WakeLock wakeLock;
	/**
	 * Set by any cancel button or by a feed timeout, and cleared when a session starts. Once set,
	 * a pending ContinueDownloadEvent is ignored and finished downloads no longer move the
	 * progress bar or the queue on.
	 */
	private boolean userCanceledDownload;
	private Set<Class<?>> events;
	/**
	 * Lets handleOperationError act only on a session's first failure, so many failing queued
	 * operations still produce one message and one cancel.
	 */
	private boolean hasNetworkIssue; // local to a download session, not just network connectivity...
	
	public DownloadStoriesController() {
		// The event classes returned by getEvents for this controller.
		events = new HashSet<Class<?>>();
		events.add(BeginDownloadEvent.class);
		events.add(ContinueDownloadEvent.class);
		events.add(DownloadFeedRefreshFailedEvent.class);
		events.add(FeedTimedOutEvent.class);
		userCanceledDownload = false;
		hasNetworkIssue = false;
	}

	@Override
	public void connectedProcess(UIEvent ambiguousEvent) {
		// Fetched on every event so the handlers below and the dialog buttons all act on the
		// application's lock.
		wakeLock = appCont.getWakeLock();
		if (ambiguousEvent instanceof BeginDownloadEvent) {
			// A session triggers its own feed reload, so it does not start while another reload is
			// under way.
			if (NPApplicationController.getInstance().isCurrentlyLoadingFeed() == false) {
				initialDownloadStep();
			} else {
				showErrorMessage("Your stories are currently being refreshed. Please try again in a few moments.");
			}
		} else if (ambiguousEvent instanceof ContinueDownloadEvent) {
			// This event follows the reload signalled in initialDownloadStep; if Cancel was
			// pressed on the calculating dialog in the meantime, the session stays ended.
			if (userCanceledDownload == false) {
				presentDownloadSize();
			}
		} else if (ambiguousEvent instanceof DownloadFeedRefreshFailedEvent) {
			// The reload this session waited on failed, so the session ends here.
			calculatingDownloadSizeAlert.dismiss();
			// Any exception from release is only logged, so a lock that is no longer held does not
			// stop the error message below from showing.
			try {
				wakeLock.release();
			} catch (Exception e) {
				Log.v("BradaNia", "Could not release wake lock");
			}
			showErrorMessage("Please note you must be online to download content.");
		} else if (ambiguousEvent instanceof FeedTimedOutEvent) {
			// A timeout can arrive in either stage; the flag stops later callbacks and a pending
			// ContinueDownloadEvent, while the queue exists only once the user has confirmed.
			userCanceledDownload = true;
			if (downloads != null) {
				downloads.cancelAllInQueue();
			}
			
			try {
				wakeLock.release();
			} catch (Exception e) {
				Log.v("BradaNia", "Could not release wake lock");
			}
			
			// The calculating dialog may not have been created yet or may already be closed.
			if (calculatingDownloadSizeAlert != null && calculatingDownloadSizeAlert.isShowing()) {
				calculatingDownloadSizeAlert.dismiss();
			}			
		}
	}

	@Override
	public void notConnectedProcess(UIEvent ambiguousEvent) {
		// Offline, nothing is started; a refresh failure still has to close the calculating dialog
		// and release the lock taken by initialDownloadStep.
		if (ambiguousEvent instanceof BeginDownloadEvent) {
			showErrorMessage("Please note you must be online to download content.");
		} else if (ambiguousEvent instanceof ContinueDownloadEvent) {
			showErrorMessage("Please note you must be online to download content.");
		} else if (ambiguousEvent instanceof DownloadFeedRefreshFailedEvent) {
			calculatingDownloadSizeAlert.dismiss();
			try {
				wakeLock.release();
			} catch (Exception e) {
				Log.v("BradaNia", "Could not release wake lock");
			}
			showErrorMessage("Please note you must be online to download content.");
		}
	}

	@Override
	public Set<Class<?>> getEvents() {
		return events;
	}

	private void initialDownloadStep() {
		// Released by whichever step ends the session: a cancel, "No", the nothing-to-download
		// dialog, an error, a timeout, or the last story text finishing.
		wakeLock.acquire();
		// Both flags are reset so a previous canceled or failed session does not carry over.
		userCanceledDownload = false;
		hasNetworkIssue = false;
		calculatingDownloadSizeAlert = new ProgressDialog(NPApplicationController.getInstance().getCurrentViewActivity());
		calculatingDownloadSizeAlert.setTitle("Calculating Download Size");
		calculatingDownloadSizeAlert.setIcon(0);
		calculatingDownloadSizeAlert.setMessage("This may take a few seconds.");
		calculatingDownloadSizeAlert.setButton("Cancel", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	// Only the flag stops the flow; the reload already signalled still runs, and its
		    	// ContinueDownloadEvent is then ignored.
		    	userCanceledDownload = true;
		    	calculatingDownloadSizeAlert.dismiss();
				try {
					wakeLock.release();
				} catch (Exception e) {
					Log.v("BradaNia", "Could not release wake lock");
				}
		    }
		});
		calculatingDownloadSizeAlert.show();
		
		// start the feed reload
		NPApplicationController.getInstance().signal(new ReloadMainFeedEvent(true));
	}
	
	private void presentDownloadSize() {
		// Fills storiesToDownload and totalFileSize before the dialog text is built from them.
		getEstimatedFileSize();
		AlertDialog.Builder builder = new AlertDialog.Builder(NPApplicationController.getInstance().getCurrentViewActivity());
		if (totalFileSize == 0) {
			builder.setTitle("Stories Already Downloaded");
			builder.setMessage("All stories are already downloaded and up to date.");
			builder.setPositiveButton("Ok",  null);
			// no stories need downloading, so release now
			try {
				wakeLock.release();
			} catch (Exception e) {
				Log.v("BradaNia", "Could not release wake lock");
			}
		} else {
			builder.setTitle("Download All Stories");
			// Example: 25 stories give 2500 KB, and Math.floor(2500) / 1000 shows "2.5 MB".
			builder.setMessage("You are about to download approximately " + (Math.floor(totalFileSize) / 1000) + " MB of stories. Are you sure?");
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	downloadAllStories();
			    }
			});
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	try {
						wakeLock.release();
					} catch (Exception e) {
						Log.v("BradaNia", "Could not release wake lock");
					}
			    }
			});
		}
		downloadConfirmation = builder.create();
		// The calculating dialog stays up until the confirmation is ready to replace it.
		calculatingDownloadSizeAlert.dismiss();
		downloadConfirmation.show();
	}
	
	private void downloadAllStories() {
		downloadedSoFar = 0;
		downloadingProgressAlert = new ProgressDialog(NPApplicationController.getInstance().getCurrentViewActivity());
		downloadingProgressAlert.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadingProgressAlert.setProgress(0);
		// The bar counts stories, one step per finished text, while totalFileSize counts
		// kilobytes.
		downloadingProgressAlert.setMax(storiesToDownload.size());
		downloadingProgressAlert.setTitle("Downloading Content");
		downloadingProgressAlert.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				userCanceledDownload = true;
				downloadingProgressAlert.dismiss();
				downloads.cancelAllInQueue();
				try {
					wakeLock.release();
				} catch (Exception e) {
					Log.v("BradaNia", "Could not release wake lock");
				}
			}
			
		});
		downloadConfirmation.dismiss();
		downloadingProgressAlert.show();
		// A new queue for each session. Each story adds one text operation and, when it has a
		// thumbnail link, two image operations, all queued in that order before processing starts.
		downloads = new OperationQueue();
		for (Story story : storiesToDownload) {
			downloadStory(story);
		}
		downloads.beginProcessingQueue();
	}
	
	private void downloadStory(Story story) {
		String path = FileManagerUtility.createPathFromGuid(story.getGuid());
		// do text download
		String storyPath = path + "/story.html";
		
		UrlToFileOperation operation = new UrlToTextOperation(story, story.getLink(), storyPath, this);
		downloads.queueTask(operation);

		// do thumbnail / big.jpg download
		if ((story.getThumbnailLink() != null) && (!story.getThumbnailLink().equals(""))) {
			String imagePath = path + "/big.jpg";
			String thumbnailPath = path + "/thumbnail.jpg";
			// The path is set before downloading so that the database update in
			// imageDidFinishDownload stores it.
			story.setPathToThumbnail(thumbnailPath);
			// The large image URL is the story link with "story.html" replaced, e.g.
			// ".../a1/story.html" becomes ".../a1/big.jpg".
			UrlToFileOperation imageOp = new UrlToImageOperation(story, story.getLink().replace("story.html", "big.jpg"), imagePath, this);
			downloads.queueTask(imageOp);
			UrlToFileOperation thumbnailOp = new UrlToImageOperation(story, story.getThumbnailLink(), thumbnailPath, this);
			downloads.queueTask(thumbnailOp);
		}
	}

	private void getEstimatedFileSize() {
		// Both are rebuilt on every call, so a repeated ContinueDownloadEvent does not add to an
		// earlier list.
		totalFileSize = 0;
		storiesToDownload = new ArrayList<Story>();
		// estimate by 100k a story
		try {
			OrmLiteBaseActivity<SqliteHelper> act = NPApplicationController.getInstance().getCurrentDbActivity();
			CategoryDao dao = act.getHelper().getCategoryDao();
			StoryDao storyDao = act.getHelper().getStoryDao();
			if (dao != null && storyDao != null) {
				List<Category> categories = dao.queryForAll();
				for (Category curCat : categories) {
					Log.v("Category Loop", "Category: " + curCat.getTitle());
					List<Story> stories = storyDao.getStoriesInCategory(curCat);
					// limit downloads to the last 20 stories per category
					Story curStory;
					// Only the first 20 stories the DAO returns for each category are checked; a
					// category with 5 stories contributes at most 5.
					for (int index = 0; (index < 20 && index < stories.size()); index++) {
						curStory = stories.get(index);
						Log.v("Story Loop", "Story: " + curStory.getGuid());
						String path = FileManagerUtility.createPathFromGuid(curStory.getGuid());
						String storyPath = path + "/story.html" ;
						// If the story was updated since we saved files, mark them for download again.
						if ((curStory.getFilesNeedRefresh()) || (FileManagerUtility.fileExistsAtPath(storyPath) == false)) {
							storiesToDownload.add(curStory);
						}
					}
				}
			} else {
				// This RuntimeException is not caught by the SQLException handler below and leaves
				// presentDownloadSize before any dialog is built.
				throw new RuntimeException("Error acquiring database connection");
			}
		} catch (SQLException e) {
			// After a query failure the estimate still uses the stories gathered before it.
			Log.e("DownloadStoriesController", "Failed to load categories from db", e);
		}
		// At 100 KB a story, 12 stories give 1200.
		totalFileSize = storiesToDownload.size() * STORY_FILE_SIZE;		
	}

	@Override
	public void textDidFinishDownload(UrlToTextOperation urlToTextOperation) {
		// On success the story is marked as having current files, its pending publish date becomes
		// its publish date when non-zero, and the row is saved, so the next size estimate skips
		// this story.
		if (urlToTextOperation.getError() == null) {	
			Story story = urlToTextOperation.getStory();
			story.setFilesNeedRefresh(false);
			if (story.getNewPublishDate() != 0) {
				story.setPublishDate(story.getNewPublishDate());
			}
			// update the db so the story knows it's files have been saved.
			try {
				StoryDao dao = NPApplicationController.getInstance().getCurrentDbActivity().getHelper().getStoryDao();
				if (dao != null) {
					dao.update(story);
				}
			} catch (Exception e) {
				Log.e("GUIDS", "Failed to update story in db after update.", e);
			}
			// After a cancel the row is still saved, but the progress bar and the queue are left
			// alone.
			if (userCanceledDownload == false) {
				downloadedSoFar += STORY_FILE_SIZE;
				downloadingProgressAlert.incrementProgressBy(1);
				// Each story adds exactly STORY_FILE_SIZE, so equality is reached on the last
				// story's text; e.g. 3 stories reach 300 on the third.
				if (downloadedSoFar == totalFileSize) {
					downloadingProgressAlert.dismiss();
					try {
						wakeLock.release();
					} catch (Exception e) {
						Log.v("GUIDS", "Could not release wake lock");
					}
				}
				// The last story's images are queued after its text, so the queue runs on.
				downloads.notifyTaskComplete();
			}
		} else {
			handleOperationError();
			Log.e("GUIDS", "There was some error caught in UrlToFile - Text");
		}
	}

	@Override
	public void imageDidFinishDownload(
			UrlToImageOperation urlToImageOperation) {
		if (urlToImageOperation.getError() == null) {
			// Make sure we haven't been canceled in the interim
			if ((downloads != null) && (userCanceledDownload == false)) {
				Story story = urlToImageOperation.getStory();
				try {
					StoryDao dao = NPApplicationController.getInstance().getCurrentDbActivity().getHelper().getStoryDao();
					if (dao != null) {
						dao.update(story);
					}
				} catch (Exception e) {
					Log.e("GUIDS", "Failed to update story thumbnail path in db after update.", e);
				}
				
				// A promoted story is handed to CategoryManager each time one of its images is
				// saved.
				if (story.isPromoted() == true) {
					CategoryManager.getInstance().addPromotedStory(story);
				}
				
				downloads.notifyTaskComplete();
			}
		} else {
			// There was some error in the download.. check the error code for details
			Log.e("GUIDS", "There was some error caught in UrlToFile : Image");
			handleOperationError();
		}
	}
	
	private void showErrorMessage(String errorMsg) {
		// Messages show only while appCont reports the app in the foreground; otherwise they are
		// dropped.
		if (appCont.inForeground()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(NPApplicationController.getInstance().getCurrentViewActivity());
			builder.setTitle("Problem downloading articles");
			builder.setMessage(errorMsg);
			builder.setPositiveButton("Ok",  null);
			AlertDialog noConnection = builder.create();
			noConnection.show();
		}
	}
	
	private void handleOperationError() {
		// Present the error message ONLY once
		if (hasNetworkIssue == false) {
			hasNetworkIssue = true;
			downloadingProgressAlert.dismiss();
			showErrorMessage("The data connection was interrupted during download.");
			// Cancelling the queue stops the session's remaining operations after the first
			// failure.
			downloads.cancelAllInQueue();
			// release our wakelock
			try {
				wakeLock.release();
			} catch (Exception e) {
				Log.e("GUIDS", "Could not release wake lock");
			}
		}
	}
}
