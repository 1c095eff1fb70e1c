package com.dalralia.android.common.ui.imageloader;

import android.widget.ImageView;

/**
 * Cause an ImageView to show the loader's loading placeholder.
 */
class LoadingPlaceholderSetter implements Runnable {

    private final ImageLoader loader;
    private final ImageView target;

    /**
     * Set the image of an in-progress load request to a placeholder.
     * 
     * @param loader
     * @param target
     */
    LoadingPlaceholderSetter(ImageLoader loader, ImageView target) {
        this.loader = loader;
        this.target = target;
    }

    /**
     * Sets the loading placeholder on the target ImageView.
     */
    public void run() {
        // Runs on the UI thread; it does not check whether the request has since completed.
        target.setImageDrawable(loader.loadingDrawable);
    }
}
