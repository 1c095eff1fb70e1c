package com.dalralia.android.common.ui.imageloader;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

/**
 * Cause a view to display a drawable for the loaded image.
 */
class ResultDrawableSetter implements Runnable {

    private final ImageLoader loader;
    private final LoadRequest request;
    private final Drawable drawable;
    private final long pendingTimestamp;

    /**
     * Set the drawable of an in-progress load request.
     * 
     * @param loader
     * @param request
     * @param drawable
     * @param pendingTimestamp
     */
    ResultDrawableSetter(ImageLoader loader, LoadRequest request, Drawable drawable, long pendingTimestamp) {
        this.loader = loader;
        this.request = request;
        this.drawable = drawable;
        this.pendingTimestamp = pendingTimestamp;
    }

    /**
     * Sets the drawable on the request target, depending on the operation.
     * This method will do nothing if the target has been garbage collected, or if the view was
     * resubmitted since the load, as a newer submission makes the request PENDING again.
     */
    public void run() {
        // The target may be collected between delivery and the run on the UI thread.
        Object target = request.getTarget();
        if (target != null && request.isCurrent(pendingTimestamp)) {
            switch (request.getOperation()) {
                case LOAD_IMAGE:
                    ((ImageView) target).setImageDrawable(drawable);
                    break;
                case LOAD_BACKGROUND:
                    ((View) target).setBackgroundDrawable(drawable);
                    break;
                case LOAD_TAB_IMAGE:
                    ((ImageView) target).setImageDrawable(drawable);
                    break;
                case LOAD_MENU_IMAGE:
                    ((MenuItem) target).setIcon(drawable);
                    break;
                default:
                    throw new IllegalStateException("Unknown image load operation: " +
                                                    request.getOperation());
            }
            
            request.setStatus(RequestStatus.LOADED);
        }
    }
}
