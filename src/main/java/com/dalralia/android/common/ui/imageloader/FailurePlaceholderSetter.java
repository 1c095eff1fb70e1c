package com.dalralia.android.common.ui.imageloader;

import android.widget.ImageView;

/**
 * Cause an ImageView's placeholder to be set to an icon from the loader, depending on
 * the load failure reason
 */
class FailurePlaceholderSetter implements Runnable {

    private final ImageLoader loader;
    private final LoadRequest request;

    /**
     * Set the image of a failed load request to a placeholder.
     * 
     * @param loader
     * @param request
     */
    FailurePlaceholderSetter(ImageLoader loader, LoadRequest request) {
        this.loader = loader;
        this.request = request;
    }

    /**
     * Invoke a set on the image target, which is expected to be an ImageView.
     * This method will do nothing if the target has been garbage collected.
     */
    public void run() {
        Object target = request.getTarget();
        if (target != null) {
            // The status is read on the UI thread and may have changed since the failure was
            // recorded. Anything other than FAILED_MISSING shows the broken image.
            if (request.getStatus() == RequestStatus.FAILED_MISSING) {
                ((ImageView) target).setImageDrawable(loader.missingDrawable);
            } else {
                ((ImageView) target).setImageDrawable(loader.brokenDrawable);
            }
        }
    }
}
