package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseListActivity;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.LogUtil;

import java.text.DateFormat;
import java.util.Date;

/**
 * Syncs the files of a collab screen for offline use in the foreground: starts and aborts the
 * sync and shows its progress and each download.
 */
public class CollabSyncActivity extends BaseListActivity {

	static final String TAG = LogUtil.tagFor(CollabSyncActivity.class);

	/**
	 * Built with the activity on the main thread, so posted runnables run there and may touch
	 * views.
	 */
	final Handler handler = new Handler();
	/**
	 * The runnable that binds the status; replacing or clearing it stops the old one.
	 */
	StatusPollRunnable refreshTask;
	/**
	 * Set in onResume and cleared in onPause together with refreshTask; null while paused.
	 */
	StatusMonitorThread statusMonitorThread;
	private CollabRepository session;
	private DownloadItemAdapter adapter;

	/**
	 * Shows the phase, message, progress, error and start time of a sync, and its downloads.
	 */
	final void bindStatus(CollabSyncStatus status) {
		// The syncer holds status 1 while a sync runs, then 2 on success or 3 on failure.
		boolean running = (status.getStatus() == 1);

		TextView title = (TextView)findViewById(ViewIds.headerTitle);
		title.setText(status.getPhaseLabel());
		TextView message = (TextView)findViewById(ViewIds.headerMessage);
		message.setText(status.getStatusMessage());

		ProgressBar progress = (ProgressBar)findViewById(ViewIds.headerProgress);
		// Until the downloads are known, the progress is shown as indeterminate.
		progress.setIndeterminate(status.getDownloadCount() == 0);
		// Finished and failed downloads both count as done: with 10 downloads, 6 finished and 1
		// failed, the bar shows 7 of 10.
		progress.setMax(status.getDownloadCount());
		progress.setProgress(status.getFinishedCount() + status.getFailedCount());
		progress.setVisibility(running ? View.VISIBLE : View.GONE);

		TextView error = (TextView)findViewById(ViewIds.headerError);
		String errorText = status.getError();
		error.setText(errorText);
		// A null or empty error hides the error line.
		error.setVisibility((errorText == null || errorText.equals("")) ? View.GONE : View.VISIBLE);

		TextView date = (TextView)findViewById(ViewIds.headerDate);
		// A start time of 0 is taken as no sync yet, and the date line is hidden.
		if (status.getStartTime() != 0) {
			date.setText("Last sync: " + DateFormat.getDateTimeInstance().format(new Date(status.getStartTime())));
			date.setVisibility(View.VISIBLE);
		} else {
			date.setVisibility(View.GONE);
		}

		// Exactly one of the two buttons shows: sync when idle, abort while running.
		findViewById(ViewIds.syncButton).setVisibility(running ? View.GONE : View.VISIBLE);
		findViewById(ViewIds.abortButton).setVisibility(running ? View.VISIBLE : View.GONE);

		adapter.setStatus(status);
	}

	/**
	 * Asks before starting, since a sync may download many files.
	 */
	final void showSyncDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Sync");
		builder.setMessage("Download the files for offline use now?  This may take some time.");
		builder.setPositiveButton("Sync", new ConfirmSyncClickListener(this));
		builder.setNegativeButton("Cancel", new CancelDialogListener(this));
		builder.create().show();
	}

	/**
	 * Runs the sync on its own thread; the monitor thread reports its progress.
	 */
	final void performSync() {
		// The sync refreshes the cached listings, so the list reloads on return.
		setResult(1001);
		new SyncThread(session).start();
	}

	final void showAbortDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Abort Sync");
		builder.setMessage("Stop the sync and cancel the downloads in progress?");
		builder.setPositiveButton("Abort", new AbortSyncClickListener(this));
		builder.setNegativeButton("Continue", new CancelDialogListener(this));
		builder.create().show();
	}

	final void abortSync() {
		// Asks the same registry syncer that onCreate read the stored status from.
		CollabSyncRegistry.getInstance().getSyncer(session).abort();
	}

	@Override
	public int getLayoutId() {
		return LayoutResourceIds.collab_download_pinned;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Intent intent = getIntent();
			String screenKey = intent.getStringExtra("adlScreen");
			Screen adlScreen = AdlApplication.getInstance().getConfigProvider().findScreen(screenKey);
			session = new CollabRepository(adlScreen);

			// The last stored status is shown until the monitor thread reports.
			CollabSyncStatus status = new CollabSyncStatus(CollabSyncRegistry.getInstance().getSyncer(session).getStatus(false));
			adapter = new DownloadItemAdapter(this, this, status);
			setListAdapter(adapter);

			findViewById(ViewIds.syncButton).setOnClickListener(new CollabSyncStartListener(this));
			findViewById(ViewIds.abortButton).setOnClickListener(new CollabSyncAbortListener(this));

			bindStatus(status);
		} catch (Exception e) {
			// If the exception came before session was set, it stays null and onResume starts no
			// monitoring.
			LogUtil.debugWithCause(TAG, "Error opening collab sync", e);
			TextView error = (TextView)findViewById(ViewIds.headerError);
			error.setText(ErrorMessages.messageFor(e));
			error.setVisibility(View.VISIBLE);
			findViewById(ViewIds.syncButton).setVisibility(View.GONE);
			findViewById(ViewIds.abortButton).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (statusMonitorThread != null) {
			// The pending runnable is removed first so it cannot bind again once the activity has
			// paused.
			handler.removeCallbacks(refreshTask);
			refreshTask = null;
			statusMonitorThread.requestStop();
			statusMonitorThread = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Null only when onCreate failed before creating the session.
		if (session != null) {
			statusMonitorThread = new StatusMonitorThread(session);
			statusMonitorThread.start();
			refreshTask = new StatusPollRunnable(this);
			// Posted rather than run, so the first rebind comes after onResume returns.
			handler.post(refreshTask);
		}
	}
}
