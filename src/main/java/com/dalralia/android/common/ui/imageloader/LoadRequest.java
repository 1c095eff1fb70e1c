package com.dalralia.android.common.ui.imageloader;

import java.lang.ref.WeakReference;

/**
 * A request for loading an image, which is an association between a
 * LoadOperation, a weakly referenced target, and a URI with image options.
 *
 * Each time the request becomes pending its pending timestamp is incremented,
 * so that results of an older load can be recognized and ignored.
 */
public class LoadRequest {

    private LoadOperation operation;
    /**
     * The target is held weakly so a queued request does not keep a destroyed view alive. A
     * cleared reference marks the request as stale.
     */
    private WeakReference<Object> target;
    private String uri;
    private ImageOptions options;
    /**
     * A counter rather than a clock time: a worker records it when taking the request, and any
     * later resubmission changes it, which lets isCurrent reject stale results.
     */
    private long pendingTimestamp;
    private RequestStatus status;

    public LoadRequest(LoadOperation operation, Object target) {
        this.operation = operation;
        this.target = new WeakReference<Object>(target);
        this.status = RequestStatus.UNINITAILIZED;
    }

    public LoadOperation getOperation() {
        return operation;
    }

    public void setStatus(RequestStatus status) {
        // Only a move into PENDING advances the counter, so LOADING, LOADED and the failure
        // statuses keep the current load valid.
        if (status == RequestStatus.PENDING) {
            this.pendingTimestamp++;
        }
        this.status = status;
    }

    /**
     * Checks whether the target is still alive and the given pending
     * timestamp is the current one.
     *
     * @param pendingTimestamp the time that the request was pending that is being checked
     * @return true if this is the current request
     */
    public boolean isCurrent(long pendingTimestamp) {
        return (target.get() != null && pendingTimestamp == this.pendingTimestamp);
    }

    public boolean matches(LoadOperation operation, Object target) {
        // Identity comparison: the request belongs to exactly this operation and this view
        // instance.
        return this.operation == operation && this.target.get() == target;
    }

    public boolean matchesRequest(String uri, ImageOptions op) {
        // A request with no URI set never matches, so the first submission always proceeds.
        return (this.uri != null && this.uri.equals(uri) &&
                ((this.options == null && op == null) ||
                 (this.options != null && this.options.equals(op))));
    }

    public Object getTarget() {
        return target.get();
    }

    public void setRequest(String uri, ImageOptions options) {
        this.uri = uri;
        this.options = options;
    }

    public String getUri() {
        return uri;
    }

    public ImageOptions getOptions() {
        return options;
    }

    public RequestStatus getStatus() {
        return status;
    }

    public long getPendingTimestamp() {
        return pendingTimestamp;
    }

    public void clearTarget() {
        target.clear();
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("operation=").append(operation);
        builder.append(", targetRef=").append(target);
        builder.append(", uri=").append(uri);
        builder.append(", op=").append(options);
        builder.append(", status=").append(status);
        builder.append(", pendingTimestamp=").append(pendingTimestamp);
        builder.append("}");
        return builder.toString();
    }

}
