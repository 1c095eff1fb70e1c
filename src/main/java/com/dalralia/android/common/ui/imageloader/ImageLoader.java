package com.dalralia.android.common.ui.imageloader;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.dalralia.android.common.DrawableIds;
import com.dalralia.android.common.util.HttpStatusException;
import com.dalralia.android.common.util.LogUtil;

import java.io.FileNotFoundException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.apache.http.HttpStatus;

/**
 * An ImageLoader loads images in background threads and displays them
 * on views of an activity.
 */
public class ImageLoader {

    private static final String LOG_TAG = LogUtil.tagFor(ImageLoader.class);
    
    /**
     * Placeholder image to show during image load
     */
    Drawable loadingDrawable;
    
    /**
     * Placeholder image to show for missing images
     */
    Drawable missingDrawable;
    
    /**
     * Placeholder image to show for broken images
     */
    Drawable brokenDrawable;

    private Activity activity;
    
    private BitmapCache bitmapCache;
    private volatile boolean running;
    /**
     * Guarded by its own monitor, separate from requests.
     */
    private final List<LoaderThread> workers;
    
    /**
     * Read and write access must be synchronized with requests as the mutex.
     */
    private final List<LoadRequest> requests;

    /**
     * Creates a new ImageLoader, for loading images onto the specified
     * activity.
     *
     * @param activity the activity whose UI thread may host the ImageViews
     * whose images will be loaded
     */
    public ImageLoader(Activity activity) {
        this.activity = activity;

        this.loadingDrawable = this.activity.getResources().getDrawable(DrawableIds.image_loading);
        this.missingDrawable = this.activity.getResources().getDrawable(DrawableIds.image_missing);
        this.brokenDrawable  = this.activity.getResources().getDrawable(DrawableIds.image_broken);
        // Set to true by start() and resume(); the placeholder paths that depend on it stay
        // inactive while it is false.
        this.running = false;
        this.requests = new LinkedList<LoadRequest>();

        DisplayMetrics metrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        bitmapCache = new BitmapCache(metrics);
        
        workers = new LinkedList<LoaderThread>();
    }

    /*
     * Replaces the color of every pixel with a gray value that runs from
     * minOffset at the top to maxOffset at the bottom, keeping the alpha.
     */
    private Bitmap applyGradient(Bitmap bitmap, int minOffset, int maxOffset) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        for(int y = 0; y < height; y++) {
            // Each row is sampled at its centre (y + .5) and rounded. Example: min 140, max 178
            // and height 2 give 150 for row 0 and 169 for row 1. With min equal to max, every row
            // gets that one value.
            int offset = (int) (.5 + (maxOffset - minOffset) * (y + .5) / height) + minOffset;
            // Keeps the value within one colour channel, so offsets above 255 wrap.
            offset = offset & 0x000000FF;

            int pixelColor = (offset << 16) | (offset << 8) | offset;
            int start = y * width;
            for (int x = 0; x < width; x++) {
                // Keeps only the alpha byte, so the image shape survives and all colour is
                // replaced by the gray.
                pixels[start + x] &= 0xFF000000;
                pixels[start + x] |= pixelColor;
            }
        }

        return Bitmap.createBitmap(pixels, width, height, bitmap.getConfig());        
    }

    private Bitmap loadBitmapWithFallback(String uri, ImageOptions options) {
        Bitmap image = null;
        if (uri != null) {
            if (isLargeScreen(activity)) {
                // Memory or disk only. On a large screen the variant URI is tried first, then the
                // plain one.
                image = bitmapCache.getCachedBitmap(toIpadUri(uri), options);
            }
            if (image == null) {
                image = bitmapCache.getCachedBitmap(uri, options);
            }
        }
        return image;
    }
    
    private Drawable createDrawable(LoadOperation operation, Bitmap bitmap) {
        Drawable drawable = null;
        Resources resources = activity.getResources();
        switch (operation) {
            case LOAD_IMAGE:
                drawable = new BitmapDrawable(resources, bitmap);
                break;
            case LOAD_BACKGROUND:
                drawable = new BitmapDrawable(resources, bitmap);
                break;
            case LOAD_TAB_IMAGE: {
                StateListDrawable stateDrawable = new StateListDrawable();
                drawable = stateDrawable;
                // Full white when selected, mid gray otherwise, with the alpha of the source image
                // kept in both.
                Bitmap selectedBitmap = applyGradient(bitmap, 255, 255);
                Bitmap deselectedBitmap = applyGradient(bitmap, 128, 128);
                stateDrawable.addState(new int[]{android.R.attr.state_selected},
                        new BitmapDrawable(resources, selectedBitmap));
                stateDrawable.addState(new int[]{-android.R.attr.state_selected},
                        new BitmapDrawable(resources, deselectedBitmap));
                break;
            }
            case LOAD_MENU_IMAGE: {
                Bitmap styledBitmap = applyGradient(bitmap, 140, 178);
                drawable = new BitmapDrawable(resources, styledBitmap);
                break;
            }
            default:
                throw new IllegalStateException("Unknown image load operation: " + operation);
        }
        return drawable;
    }

    /**
     * Inserts "iPad" before the last dot of the path, for example /a/b.png becomes /a/biPad.png; a
     * path with no dot just gets the suffix. If the URI cannot be parsed, the input is returned
     * unchanged.
     */
    private static String toIpadUri(String uri) {
        try {
            URI rawUri = new URI(uri);
            String basePath = null;
            String extension = "";
            int dotIndex = rawUri.getPath().lastIndexOf('.');
            if (dotIndex >= 0) {
                basePath = rawUri.getPath().substring(0, dotIndex);
                extension = rawUri.getPath().substring(dotIndex);
            } else {
                basePath = rawUri.getPath();
            }
            String newPath = basePath + "iPad" + extension;
            URI newUri = new URI(rawUri.getScheme(),
                                 rawUri.getUserInfo(),
                                 rawUri.getHost(), rawUri.getPort(),
                                 newPath, rawUri.getQuery(),
                                 rawUri.getFragment());
            uri = newUri.toString();
        } catch (URISyntaxException e) {
            // No worries, keep using the full resolution URI
        }
        return uri;
    }

    /**
     * Loads a particular request.
     *
     * This method accepts the pending timestamp of the request so that it's
     * easy to tell if the request has been canceled or redirected to a new load.
     */
    void loadRequest(LoadRequest request, long pendingTimestamp) {
        // A target that has already been collected skips the load entirely.
        Object target = request.getTarget();
        try {
            if (target != null) {
                Bitmap bitmap = null;
                // Override with 'iPad' URI and use it if available, backing up to the original
                // URI if possible.
                if (isLargeScreen(activity)) {
                    try {
                        bitmap = bitmapCache.getBitmap(toIpadUri(request.getUri()),
                                                       request.getOptions());
                    } catch (HttpStatusException e) {
                        // Only a 404 on the variant falls back to the plain URI. Other HTTP errors
                        // propagate and mark the request broken.
                        if (e.getStatusCode() == HttpStatus.SC_NOT_FOUND) {
                            bitmap = bitmapCache.getBitmap(request.getUri(), request.getOptions());
                        } else {
                            throw e;
                        }
                    } catch (FileNotFoundException e) {
                        bitmap = bitmapCache.getBitmap(request.getUri(), request.getOptions());
                    }
                } else {
                    bitmap = bitmapCache.getBitmap(request.getUri(), request.getOptions());
                }

                if (bitmap != null) {
                    deliverBitmap(request, bitmap, pendingTimestamp);
                }
            }
        } catch (Exception e) {
            // A missing image (file not found or HTTP 404) and any other failure lead to different
            // placeholders.
            if (e instanceof FileNotFoundException ||
                (e instanceof HttpStatusException &&
                 ((HttpStatusException) e).getStatusCode() == HttpStatus.SC_NOT_FOUND)) {
                LogUtil.warning(LOG_TAG, "Missing image " + request.getUri());
                updateRequestStatus(request, pendingTimestamp, RequestStatus.FAILED_MISSING);
            } else {
                LogUtil.verboseWithCause(LOG_TAG, "Unable to load image " + request.getUri(), e);
                updateRequestStatus(request, pendingTimestamp, RequestStatus.FAILED_BROKEN);                
            }
        }
    }

    private void updateRequestStatus(LoadRequest request, long pendingTimestamp,
                                     RequestStatus status) {
        // Status changes only while the load is still current, so a failure from a superseded load
        // cannot overwrite the state of a newer one.
        if (request.isCurrent(pendingTimestamp)) {
            request.setStatus(status);
            if (running &&
                request.getOperation() == LoadOperation.LOAD_IMAGE) {
                activity.runOnUiThread(new FailurePlaceholderSetter(this, request));
            }
        }
    }
    
    /**
     * Delivers a bitmap to a request, if it is current.
     * 
     * @param request
     * @param bitmap
     * @param time
     */
    private void deliverBitmap(LoadRequest request, Bitmap bitmap, long time) {
        // Checked here on the worker thread, and again on the UI thread, as the request can be
        // superseded in between.
        if (request.isCurrent(time)) {
            Drawable drawable = createDrawable(request.getOperation(), bitmap);
            activity.runOnUiThread(new ResultDrawableSetter(this, request, drawable, time));
        }
    }

    /**
     * Removes all pending (or loading) requests matching a particular operation
     * and target.
     * @param operation
     * @param target
     */
    private void cancelRequests(LoadOperation operation, Object target) {
        synchronized (requests) {
            ListIterator<LoadRequest> i = requests.listIterator();
            while (i.hasNext()) {
                LoadRequest request = i.next();
                if (request.matches(operation, target)) {
                    // Clear the previous instance from the queue
                    request.clearTarget();
                    i.remove();
                }
            }
        }
    }

    /**
     * Submit a new image load request. An existing request for the same
     * operation and target is reused; if it already asks for the same URI
     * and options, nothing is done.
     * @param operation
     * @param target
     * @param uri
     */
    private void submitRequest(LoadOperation operation, Object target, String uri, ImageOptions options) {
        // The lock is held for the cache lookup, which can include disk reads on the caller
        // thread.
        LoadRequest request = null;
        Bitmap memoryBitmap = null;
        long time = 0;

        // Check for a duplicate or previous request, and match up appropriately.
        // Satisfy the request from the cache if available. Store the updated
        // request in the requests structure atomically.
        synchronized (requests) {
            // Look for a previous request for this target
            for (LoadRequest existing : requests) {
                if (existing.matches(operation, target)) {
                    // If the same view already has this URI and options, the request is not
                    // restarted, even if it has failed.
                    if (existing.matchesRequest(uri, options)) {
                        // No sense reloading an existing request.
                        return;
                    } else {
                        // Reuse the previous instance
                        request = existing;
                    }
                    break;
                }
            }
            
            if (request == null) {
                request = new LoadRequest(operation, target);
                requests.add(request);
            }

            // Get the cached image and then deliver it, outside a synchronized block,
            // so that the UI thread can handle it.
            request.setRequest(uri, options);
            // Taking PENDING advances the counter and invalidates any worker still loading the old
            // URI for this view.
            request.setStatus(RequestStatus.PENDING);
            memoryBitmap = loadBitmapWithFallback(uri, options);
            if (memoryBitmap != null) {
                // Marked LOADING so that no worker also picks it up; the captured counter ties the
                // delivery to this submission.
                request.setStatus(RequestStatus.LOADING);
                time = request.getPendingTimestamp();
            }
        }

        if (memoryBitmap != null) {
            // Current request, post result immediately
            deliverBitmap(request, memoryBitmap, time);
        } else if (running &&
                   operation == LoadOperation.LOAD_IMAGE) {
            ImageView imageView = (ImageView) target;
            activity.runOnUiThread(new LoadingPlaceholderSetter(this, imageView));
        }
    }


    public static boolean isLargeScreen(Context context) {
        int configSize = context.getResources().getConfiguration().screenLayout;
        // Large and xlarge layouts both qualify, since the size buckets are ordered numeric
        // values.
        return (configSize & Configuration.SCREENLAYOUT_SIZE_MASK)
            >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Removes requests whose target has been garbage collected from the
     * requests structure.
     */
    private void removeStaleRequests() {
        synchronized (requests) {
            ListIterator<LoadRequest> i = requests.listIterator();
            while (i.hasNext()) {
                LoadRequest request = i.next();
                if (request.getTarget() == null) {
                    i.remove();
                }
            }
        }
    }

    /**
     * Marks the first pending request as loading and returns it together
     * with its pending timestamp.
     * @return next request to load, or null if nothing is pending
     */
    final QueuedRequest nextRequest() {
        synchronized(requests) {
            // The caller of nextRequest is not shown in this file.
            removeStaleRequests();
            
            for (LoadRequest request : requests) {
                if (request.getStatus() == RequestStatus.PENDING) {
                    // Marking LOADING under the lock makes sure only one worker takes each
                    // request. The returned time lets the result be checked against later
                    // resubmissions.
                    request.setStatus(RequestStatus.LOADING);
                    QueuedRequest queued = new QueuedRequest();
                    queued.request = request;
                    queued.time = request.getPendingTimestamp();
                    return queued;
                }
            }
        }

        return null;
    }

    /**
     * Completes the setup process for all pending image requests by setting a
     * placeholder onto any views that do not have a drawable assigned
     */
    private void showPlaceholders() {
        synchronized (requests) {
            removeStaleRequests();
            
            for (LoadRequest request : requests) {
                if (request.getOperation() == LoadOperation.LOAD_IMAGE &&
                    request.getStatus() == RequestStatus.PENDING &&
                    running == true) {

                    ImageView imageView = (ImageView) request.getTarget();
                    if (imageView != null) {
                        if (imageView.getDrawable() == null) {
                            imageView.setImageDrawable(loadingDrawable);
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the drawables from all loading or loaded views related to
     * pending request and resets the request status to pending.
     * 
     * NOTE: called only after stopWorkers(). Assumes exclusive access to views.
     */
    private void clearImages() {
        synchronized (requests) {
            removeStaleRequests();
            
            for (LoadRequest request : requests) {
                if (request.getStatus() == RequestStatus.LOADING ||
                    request.getStatus() == RequestStatus.LOADED) {
                    // Resetting to PENDING makes these requests reload the next time workers run,
                    // for example after resume.
                    request.setStatus(RequestStatus.PENDING);

                    Object target = request.getTarget();
                    if (target != null) {
                        Drawable drawable = null;
                        // LOAD_MENU_IMAGE is not handled and throws here if such a request was
                        // ever loaded.
                        switch (request.getOperation()) {
                            case LOAD_IMAGE:
                                drawable = ((ImageView) target).getDrawable();
                                ((ImageView) target).setImageDrawable(null);
                                break;
                            case LOAD_BACKGROUND:
                                drawable = ((View) target).getBackground();
                                ((View) target).setBackgroundDrawable(null);
                                break;
                            case LOAD_TAB_IMAGE:
                                drawable = ((ImageView) target).getDrawable();
                                ((ImageView) target).setImageDrawable(null);
                                break;
                            default:
                                throw new IllegalStateException("Unknown image load operation: " +
                                                          request.getOperation());
                        }
                        if (drawable != null) {
                            // Detach the drawable from the view it was shown on
                            drawable.setCallback(null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Resumes normal processing of the ImageLoader by showing placeholders
     * for pending images and restarting loader threads.
     */
    public void resume() {
        // Placeholders are shown before the workers start, so the views show a loading image
        // before results arrive.
        running = true;
        showPlaceholders();
        start();
    }

    /**
     * Loads an image at the specified URI, and displays it as the background
     * of the specified view.
     *
     * @param view view which will receive the background
     * @param uri uri of the image to load
     */
    public void displayBackground(View view, String uri) {
        displayBackground(view, uri, null);
    }
    
    /**
     * Loads an image at the specified URI, and displays it as the background
     * of the specified view.
     *
     * @param view view which will receive the background
     * @param uri uri of the image to load
     */
    public void displayBackground(View view, String uri, ImageOptions options) {
        submitRequest(LoadOperation.LOAD_BACKGROUND, view, uri, options);
    }

    /**
     * Cancels any request processing image for a target imageview.
     */
    public void cancelImage(ImageView view) {
        cancelRequests(LoadOperation.LOAD_IMAGE, view);
    }

    /**
     * Loads an image at the specified URI, and displays it in the specified
     * ImageView.
     *
     * @param imageView view which will receive the image
     * @param uri uri of the image to load
     */
    public void displayImage(ImageView imageView, String uri) {
        displayImage(imageView, uri, null);
    }

    /**
     * Loads an image at the specified URI with custom options, and displays it in the specified
     * ImageView.
     *
     * @param imageView view which will receive the image
     * @param uri uri of the image to load
     * @param options the image options like rotate, showShadow, changeColor, color, showReflection
     */
    public void displayImage(ImageView imageView, String uri, ImageOptions options) {
        submitRequest(LoadOperation.LOAD_IMAGE, imageView, uri, options);
    }

    /**
     * Stops the loader threads, clears loaded images from their views and
     * releases bitmaps held in memory.
     */
    public void release() {
       stop();
       clearImages();
       bitmapCache.clearMemory();
    }

    /**
     * Loads an image at the specified URI, and displays it in two drawable states
     * (selected and not selected) in the specified view.
     *
     * @param view view which will receive the image
     * @param uri uri of the image to load
     */
    public void displayTabImage(View view, String uri) {
        displayTabImage(view, uri, null);
    }

    /**
     * Loads an image at the specified URI and options, and displays it in two drawable states
     * (selected and not selected) in the specified view.
     *
     * @param view view which will receive the image
     * @param uri uri of the image to load
     * @param options the image options like rotate, showShadow, changeColor, color, showReflection
     */
    public void displayTabImage(View view, String uri, ImageOptions options) {
        submitRequest(LoadOperation.LOAD_TAB_IMAGE, view, uri, options);
    }

    /**
     * Temporarily stops the loader threads. Loading is resumed by a call to
     * resume().
     */
    public void stop() {
        running = false;
        stopWorkers();
    }
    
    /**
     * Starts the ImageLoader, allowing it to perform work and satisfy
     * requests.
     */
    public void start() {
        running = true;
        startWorkers();
    }

    /**
     * Stops the ImageLoader, releasing its resources and clearing all requests.
     */
    public void shutdown() {
        release();
        synchronized (requests) {
            requests.clear();
        }
    }

    public void startWorkers() {
        // Only adds workers up to two, so calling this again while they run does nothing.
        final int NUM_WORKERS = 2;
        synchronized (workers) {
            while (workers.size() < NUM_WORKERS) {
                LoaderThread newWorker = new LoaderThread(this);
                workers.add(newWorker);
                newWorker.start();
            }
        }
    }

    public void stopWorkers() {
        synchronized (workers) {
            for (LoaderThread worker : workers) {
                // Stopping only sends a request to each worker; a worker may still finish its
                // current load after the list has been cleared.
                worker.requestStop();
            }
            workers.clear();
        }
    }    
}
