package com.dalralia.android.common.adl.ui.activity;

import android.app.Activity;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import com.dalralia.android.common.xmlrpc.RpcException;
import com.dalralia.android.common.util.AbortException;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.ServiceException;

/**
 * A model for lightweight background task management in Android.
 */
public abstract class BackgroundTask {
	static final String TAG = LogUtil.tagFor(BackgroundTask.class);
	private volatile boolean aborted;
	/**
	 * -1 means unknown; it stays -1 even once the task is done.
	 */
	private long progress = -1;
	private long max;
	boolean done;
	Exception error;
	
	protected BackgroundTask() {
	}

	/**
	 * Subclass hook method for performing the background work.
	 */
	public abstract void doWork() throws AbortException, ServiceException, RpcException, IOException, ParserConfigurationException,
	JSONException, SAXException;

	/**
	 * Subclass hook method for handling completion of work on the UI thread.
	 */
	public abstract void onComplete(Activity activity);
	
	
	/**
	 * Sets the current progress; -1 means the progress is unknown.
	 */
	public void setProgress(long progress) {
		this.progress = progress;
	}
	
	public ProgressState getProgress() {
		// A finished task with known progress reports max, e.g. progress 40 of max 100 gives 100
		// once done.
		long current = progress==-1 ? -1 : isDone() ? max : progress;
		return new ProgressSnapshot(current, max);
	}

	public void setMax(long max) { 
		this.max  = max;
	}
	
	public boolean isDone() {
		return done;
	}
	
	public Exception getError() {
		return error;
	}	
	
	/**
	 * Signals that background work should terminate as soon as possible.
	 * 
	 * Subclasses are responsible for checking {@link #isAborted()} to determine 
	 * when to halt their work.
	 */
	public synchronized void abort() {
		if (!aborted) {
			LogUtil.verbose(TAG, "Task abort requested: " + getClass().getName());
			aborted = true;
		}			
	}
	
	public synchronized boolean isAborted() {
		return aborted;
	}

	/**
	 * Starts execution of this task in the background.
	 */
	public void start() {	
		new TaskExecutor().execute(this);
	}

}
