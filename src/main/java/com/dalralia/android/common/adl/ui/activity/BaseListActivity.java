/*
 * ListActivity base that hands its lifecycle to an ActivityDelegate and passes touch events to a
 * swipe gesture detector. onCreate builds the delegate after super.onCreate, passing
 * supportsProgress, the subclass layout id and a progress handler; each later callback calls super
 * first and then the matching delegate method. onRetainNonConfigurationInstance returns the
 * delegate's task holder, which the next instance's delegate picks up, so a running task survives
 * rotation. Subclasses supply getLayoutId and can override the swipe hooks, supportsProgress or
 * createProgressHandler.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.dalralia.android.common.ui.imageloader.ImageLoader;
import com.dalralia.android.common.ui.imageloader.SwipeGestureListener;
import com.dalralia.android.common.ui.imageloader.SwipeListener;

/**
 * A minimal list activity delegating much of the framework work 
 * to {@link ActivityDelegate}.
 */
public abstract class BaseListActivity extends ListActivity implements SwipeListener {
	/**
	 * Set in onCreate and cleared in onDestroy.
	 */
	public ActivityDelegate activityDelegate;
	protected GestureDetector gestureDetector;	

	/**
	 * Called while onCreate builds the delegate, so an override must not use activityDelegate.
	 */
	protected ProgressHandler createProgressHandler(Bundle savedInstanceState) {
		return new ProgressDialogHandler(this, savedInstanceState);
	}

	public ImageLoader getImageLoader() {
		return activityDelegate.getImageLoader();
	}

	public void runTask(BackgroundTask task, String message) {
		activityDelegate.runTask(task, message);
	}

	/**
	 * Default swipe hooks ignore the gesture and return false.
	 */
	@Override
	public boolean onSwipeRight() {
		return false;
	}

	@Override
	public boolean onSwipeLeft() {
		return false;
	}

	@Override
	public boolean onSwipeDown() {
		return false;
	}

	@Override
	public boolean onSwipeUp() {
		return false; 
	}
	
	/**
	 * Returning false makes the delegate request FEATURE_NO_TITLE.
	 */
	protected boolean supportsProgress() {
		return true;
	}
	
	/**
	 * Returns the layout id for the content view.
	 */
	protected abstract int getLayoutId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		// The delegate calls setContentView, so a subclass can look up views once super.onCreate
		// returns.
		activityDelegate = new ActivityDelegate(this, supportsProgress(), getLayoutId(), savedInstanceState, createProgressHandler(savedInstanceState));

		// create the gesture detector to detect swipe events
		gestureDetector = new GestureDetector(this,new SwipeGestureListener(this));
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = activityDelegate.createDialog(id);
		// A null result means the id is not the error dialog.
		if (dialog == null) {
			return super.onCreateDialog(id);
		} else {
			return dialog;				
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityDelegate.destroy();
		activityDelegate = null;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		activityDelegate.handleNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		activityDelegate.pause();
	}

	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		activityDelegate.prepareDialog(id, dialog);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		activityDelegate.restart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		activityDelegate.resume();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The delegate's TaskHolder, handed to the next instance after a configuration change.
		return activityDelegate.getRetainedState();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		activityDelegate.saveState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		activityDelegate.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		activityDelegate.stop();
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event, but super decides the return value.
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
	
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// Runs after super.setTitle so that the custom title shows the new title.
		activityDelegate.onTitleChanged(title);
	}
}
