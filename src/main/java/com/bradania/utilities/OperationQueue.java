package com.bradania.utilities;

import android.os.AsyncTask;

import com.bradania.download.UrlToFileOperation;

import java.util.LinkedList;

/**
 * Runs download operations one after another: the owner calls notifyTaskComplete from each
 * operation's callback to start the next.
 */
public class OperationQueue {

	/**
	 * Operations are AsyncTasks, which run only once, so every queued task must be a fresh
	 * instance.
	 */
	private LinkedList<UrlToFileOperation> tasks = new LinkedList<UrlToFileOperation>();
	private UrlToFileOperation current;

	public void queueTask(UrlToFileOperation task) {
		tasks.add(task);
	}

	public void beginProcessingQueue() {
		if (current == null)
			next();
	}

	public void notifyTaskComplete() {
		next();
	}

	public void cancelAllInQueue() {
		// Cleared first, so a notifyTaskComplete from the cancelled operation finds nothing left
		// to start.
		tasks.clear();
		if (current != null && current.getStatus() != AsyncTask.Status.FINISHED)
			current.cancel(true);
		current = null;
	}

	private void next() {
		current = tasks.poll();
		if (current != null)
			current.execute();
	}
}
