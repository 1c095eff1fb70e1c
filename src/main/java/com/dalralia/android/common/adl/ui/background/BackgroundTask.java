/*
 * Base class for work run by the background service. run marks the instance as running, clears any
 * stop flag, calls execute, logs and swallows its exceptions, then clears both flags. Subclasses
 * poll isStopRequested to end early after requestStop. FLAG_LOCK guards the two flags, while the
 * static RUN_LOCK lets only one task, of any subclass, execute at a time.
 */
package com.dalralia.android.common.adl.ui.background;

import android.content.Context;

import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.ServiceException;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

public abstract class BackgroundTask {

	private static final String TAG = LogUtil.tagFor(BackgroundTask.class);
	
	private static final Object RUN_LOCK = new Object();
	private static final Object FLAG_LOCK = new Object();
	
	private volatile boolean running = false;
	private volatile boolean stopRequested = false;
	
	protected abstract void execute(Context context) throws ServiceException, IOException, ParserConfigurationException, JSONException, SAXException;
	
	/**
	 * Ignored while not running, and run clears the flag when it starts, so a request never
	 * carries into a later run.
	 */
	public void requestStop() {
		synchronized (FLAG_LOCK) {
			if (running) {
				stopRequested = true;
			}
		}
	}
	
	protected boolean isStopRequested() {
		synchronized (FLAG_LOCK) {
			return stopRequested;
		}
	}
	
	public boolean run(Context context) {
		synchronized (RUN_LOCK) {
			synchronized (FLAG_LOCK) {
				if (running) {
					return false;
				}
				else {
					running = true;
					stopRequested = false;
				}
			}
			
			try {
				LogUtil.verbose(TAG, "Starting task: " + this.getClass().getSimpleName());
				execute(context);
			}
			catch (Exception x) {
				LogUtil.debugWithCause(TAG, "Error running task: " + this.getClass().getSimpleName(), x);
			}
			
			synchronized (FLAG_LOCK) {
				running = false;
				stopRequested = false;						
			}
			
			return true;
		}
	}
}
