/*
 * Sends the URLs waiting in the click tracker's shared queue on a background thread, one at a time
 * through HttpUtil, until the queue is empty or a request fails without an HTTP status. The
 * finished flag lets ClickTracker.startWorker decide whether a new worker thread is needed.
 */
package com.dalralia.android.common.adl.ui;

import com.dalralia.android.common.util.HttpStatusException;
import com.dalralia.android.common.util.HttpUtil;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.MediaUtil;

import java.io.IOException;

class ClickQueueWorker implements Runnable {
	final ClickTracker owner;
	private boolean finished;
	
	public ClickQueueWorker(ClickTracker owner) {
	    this.owner = owner;
	}

	public boolean isFinished() {
		return finished;
	}
	
	@Override
	public void run() {
		if (MediaUtil.isConnected()) {
			try {
				String clickUrl;
				// The URL is only peeked here and removed after a successful request, so it stays
				// queued if the request fails.
				while ((clickUrl = owner.queue.peek()) != null) {
					try {
                        HttpUtil.getString(clickUrl, null);
                        owner.queue.poll();
					} catch (Exception e) {
						// HttpUtil throws its checked exceptions undeclared.
						if (e instanceof HttpStatusException) {
						// A status error means the server answered, so the entry is dropped rather
						// than retried on every later run.
						owner.queue.poll();
						LogUtil.verboseWithCause(ClickTracker.TAG, "registerClick failed", e);
						} else {
						LogUtil.verboseWithCause(ClickTracker.TAG, "registerClick failed", e);
						// Any other failure keeps the URL at the head of the queue and ends this
						// run; the next started worker tries it again.
						break;
						}
					}
				}
			} catch (Exception e) {
				LogUtil.verboseWithCause(ClickTracker.TAG, "Error dequeueing clicks", e);
			}
		}
		finished = true;
	}
}
