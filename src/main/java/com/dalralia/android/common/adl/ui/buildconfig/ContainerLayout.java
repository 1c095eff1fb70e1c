package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.DrawableIds;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;
import com.dalralia.android.common.catalog.ConfigSpec;
import com.dalralia.android.common.catalog.Container;
import com.dalralia.android.common.catalog.Item;
import com.dalralia.android.common.ui.imageloader.ImageLoader;
import com.dalralia.android.common.ui.imageloader.ImageOptions;
import com.dalralia.android.common.util.ServiceException;

import java.util.HashMap;
import java.util.Map;

/**
 * A layout that arranges container views inside it in proportion to their
 * original size. The layout itself is not scaled, but the size of each view is
 * computed proportionally. You may display images for alignment.
 */
public class ContainerLayout
        extends ViewGroup {
    protected BaseActivity activity;
    protected BuildConfig config;
    protected Item specItem;
    protected Item configItem;
    protected Rect bounds;
    protected boolean editable;
    protected boolean keepAspect;
    protected Map<String, ContainerView> containerViews;

    /**
     * @param activity
     *            owning activity
     * @param config
     *            current configuration
     * @param specItem
     *            catalog item containing container configs
     * @param configItem
     *            selected item holding the chosen containers
     * @param bounds
     *            bounding rectangle for the containers within the layout
     * @param editable
     *            true if children are editable
     * @param keepAspect
     *            true if aspect should be kept when scaling
     * @param addBadge
     *            add a badge to indicate number of units
     * @param applyRotation
     *            apply rotation based on properties of the top config set
     */
    public ContainerLayout(BaseActivity activity, BuildConfig config, Item specItem, Item configItem, Rect bounds,
            boolean editable, boolean keepAspect, boolean addBadge, boolean applyRotation) {
        super(activity);
        this.activity = activity;
        this.config = config;
        this.specItem = specItem;
        this.configItem = configItem;
        this.bounds = bounds;
        this.editable = editable;
        this.keepAspect = keepAspect;
        // Add the background image
        String url = specItem.getProperty(ImageLoader.isLargeScreen(activity) ? "ipadimage" : "iphoneimage");
        ImageOptions options = new ImageOptions();
        if (applyRotation) {
            // Check if rotation is indicated for this configuration
            String p = config.getTopSpecItem().getProperty("rotate-layout");
            if (p != null && !p.equals("")) {
                try {
                    // Rounds the fractional rotation to the nearest whole degree, so "89.6"
                    // becomes 90. Non-numeric values are ignored and no rotation is applied.
                    options.setRotation((int) (Double.parseDouble(p) + 0.5));
                } catch (NumberFormatException e) {
                }
            }
        }
        if (url != null) {

            activity.getImageLoader().displayBackground(this, url, options);
        }

        if (addBadge) {
            // The badge is added before the container views, so it is child 0 and the layout code
            // treats it as a non-container view.
            addBadge();
        }

        // Add the container views
        createContainerViews();
    }

    /**
     * Resolves the size given a size and a size specification.
     * 
     * @param specSize
     *            size specification
     * @param size
     *            suggested size
     * @return the resolved size
     */
    private int resolveSpecSize(int specSize, int size) {
        // Under EXACTLY the spec size wins. Under AT_MOST it caps the requested size, so 500
        // against a limit of 300 gives 300. UNSPECIFIED keeps the requested size.
        int specMode = MeasureSpec.getMode(specSize);
        int specValue = MeasureSpec.getSize(specSize);
        switch (specMode) {
        case MeasureSpec.EXACTLY:
            size = specValue;
            break;
        case MeasureSpec.AT_MOST:
            size = Math.min(size, specValue);
            break;
        case MeasureSpec.UNSPECIFIED:
        default:
            break;
        }
        return size;
    }

    private Rect scaleRect(ContainerView containerView, int width, int height) {
        // Scale this container proportionately
        Rect dst;

        // When the bounds are empty, a zero rectangle is returned instead of dividing by zero.
        // Callers then skip measuring and laying out that child.
        if (this.bounds.width() <= 0 || this.bounds.height() <= 0) {
            dst = new Rect(0, 0, 0, 0);
        } else {
            double sx = (double) width / (double) this.bounds.width();
            double sy = (double) height / (double) this.bounds.height();

            int dx = 0;
            int dy = 0;
            // With keepAspect set, the smaller scale is used on both axes and the leftover space
            // is split evenly. For example, bounds of 100x50 in a 300x300 area give s=3, a height
            // of 150, and dy=75.
            if (this.keepAspect) {
                double s;
                if (sx < sy) {
                    s = sx;
                    dy = (height - (int) (this.bounds.height() * s + 0.5)) / 2;
                } else {
                    s = sy;
                    dx = (width - (int) (this.bounds.width() * s + 0.5)) / 2;
                }
                sx = sy = s;
            }

            // The container's rectangle is given in bounds coordinates. Each edge is scaled and
            // rounded to the nearest pixel, then shifted by the centring offset.
            Rect src = containerView.getRect();
            dst = new Rect((int) (src.left * sx + 0.5) + dx, (int) (src.top * sy + 0.5) + dy, (int) (src.right * sx
                    + 0.5)
                    + dx, (int) (src.bottom * sy + 0.5) + dy);
        }
        return dst;
    }

    /**
     * Called when the configuration of a container changes.
     */
    void onConfigChanged(ContainerModel changed) {
        // Any change in one container resets the config of every container before the layout is
        // redrawn.
        resetContainers();
        invalidate();
    }

    private void addBadge() {
        // Add a badge indicator overlay if needed so that the user can see what
        // number needs to be built
        TextView tv = new TextView(getContext());
        tv.setBackgroundResource(DrawableIds.badge_background);
        tv.setText("" + this.configItem.getQuantity());
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(10.0F);
        tv.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(tv);
    }

    private void createContainerViews() {
        // Views are keyed by container id. A duplicate id would replace the earlier map entry,
        // although both views stay as children.
        this.containerViews = new HashMap<String, ContainerView>();
        for (Container specContainer : this.specItem.getChildren()) {
            // Create the child view and add to the layout
            Container configContainer = this.configItem.getChildByName(specContainer.getId());
            ContainerView containerView = new ContainerView(this.activity, this.config, this.specItem,
                    this.configItem, specContainer, configContainer, this.editable);
            // Every container reports its changes back to this layout, which then resets all
            // containers.
            containerView.getModel().addListener(new ContainerChangeBridge(this));
            // Containers without a rectangle are GONE, so onMeasure and onLayout skip them.
            if (containerView.getRect() != null) {
                containerView.setVisibility(View.VISIBLE);
            } else {
                containerView.setVisibility(View.GONE);
            }
            containerView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            addView(containerView);
            this.containerViews.put(specContainer.getId(), containerView);
        }
    }

    private void resetContainers() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ContainerView) {
                ((ContainerView) child).getModel().removeUnavailableItems();
            }
        }
    }

    /**
     * Gets a preselected container if any. Applicable only when not editing
     * child containers.
     */
    final ContainerView getPreselectedContainerView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof ContainerView)) {
                continue;
            }
            ContainerView containerView = (ContainerView) child;
            // Only a preselected container that is still empty counts. Once it has items, the
            // other containers are no longer blocked.
            if (containerView.getModel().isPreselected() && !containerView.getModel().hasItems()) {
                return containerView;
            }

        }
        return null;
    }

    /**
     * Registers a container edit button click listener to fire a custom intent.
     */
    public void setHostActivity(Activity activity, int requestCode) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof ContainerView)) {
                continue;
            }
            ContainerView containerView = (ContainerView) child;
            // Only focusable containers accept clicks
            if (containerView.isFocusable()) {
                // Non-focusable containers get no listener and so cannot open the editor.
                containerView.setOnClickListener(new ContainerClickListener(this, activity, requestCode));
            }
        }
    }

    /**
     * Update the configuration. No container can be removed.
     * 
     * @param spec
     *            new configuration
     * @throws ServiceException
     *             if the new configuration is incompatible
     */
    public void showConfiguration(ConfigSpec spec)
            throws ServiceException {
        // Finds the selected item again by its path in the new spec. It must still exist and keep
        // the spec item's id, otherwise the change is rejected before anything is modified.
        Item newSelectedItem = (Item) spec.resolvePath(this.configItem.getPath());
        if (newSelectedItem == null || !newSelectedItem.getId().equals(this.specItem.getId())) {
            throw new ServiceException("New configuration is incompatible with the old configuration.");
        }
        // The config is replaced before the children are updated, so every child sees the new
        // spec.
        this.config.replaceConfiguration(spec);
        this.configItem = newSelectedItem;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof ContainerView)) {
                continue;
            }
            ContainerView containerView = (ContainerView) child;
            // Apply configuration changes
            containerView.updateConfiguration(spec);
        }
    }

    public boolean isValid() {
        return validateChildren();
    }

    /**
     * Verifies that all children are valid.
     * 
     * @return true if valid
     */
    public boolean validateChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof ContainerView)) {
                continue;
            }
            ContainerView containerView = (ContainerView) child;
            // Only selectable containers are validated. The check stops at the first failure and
            // shows its message while focusing that container.
            if (containerView.isSelectable()) {
                try {
                    containerView.getModel().validateAll();
                } catch (ConfigException ce) {
                    // Display the error and focus on the container view
                    containerView.requestFocus();
                    Toast.makeText(getContext(), ce.getMessage(), Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Requests focus on a preselected container view if any.
     */
    public void onConfigReady() {
        ContainerView containerView = getPreselectedContainerView();
        if (containerView != null) {
            containerView.requestFocus();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The space available inside the padding, which both scaleRect and the badge sizing use.
        int vWidth = r - l - getPaddingLeft() - getPaddingRight();
        int vHeight = b - t - getPaddingBottom() - getPaddingTop();

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            Rect dst;

            if (child instanceof ContainerView) {
                ContainerView containerView = (ContainerView) child;
                dst = scaleRect(containerView, vWidth, vHeight);
            } else {
                // Non-container view (such as badge)
                dst = new Rect(0, 0, Math.min(vWidth, child.getMeasuredWidth()), Math.min(vHeight,
                        child.getMeasuredHeight()));
            }

            // Children with an empty rectangle are never laid out and keep their previous
            // position.
            if (dst.width() > 0 && dst.height() > 0) {
                child.layout(dst.left + getPaddingLeft(), dst.top + getPaddingTop(), dst.right + getPaddingLeft(),
                        dst.bottom + getPaddingTop());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int computedWidth = 0;
        int computedHeight = 0;

        // Without usable bounds, the layout measures to zero, or to the exact size if one is
        // imposed, and its children are not measured.
        if (this.bounds == null || this.bounds.width() <= 0 || this.bounds.height() <= 0) {
            // Nothing to scale
            setMeasuredDimension(resolveSpecSize(widthMeasureSpec, 0), resolveSpecSize(heightMeasureSpec, 0));
            return;
        }

        // Scale all the child elements within the parent layout. Other children
        // are measured at remaining space
        int sWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sHeight = MeasureSpec.getSize(heightMeasureSpec);
        // View requirements...
        if (sWidth > 0) {
            // Both padding values are taken off the size.
            sWidth -= getPaddingLeft() + getPaddingRight();
        }
        if (sHeight > 0) {
            sHeight -= getPaddingTop() + getPaddingBottom();
        }

        // Use the bounds as they are if both sizes are unspecified
        if (sWidth == 0 && sHeight == 0) {
            computedWidth = this.bounds.width();
            computedHeight = this.bounds.height();
        } else if (!this.keepAspect && (sWidth != 0) && (sHeight != 0)) {
            computedWidth = sWidth;
            computedHeight = sHeight;
        } else {
            // When only one dimension is known, the other is guessed at four times that size.
            // Because of this, the known dimension usually limits the scale.
            if (sWidth == 0) {
                // Guess a width specification based on height spec
                sWidth = sHeight * 4;
            } else if (sHeight == 0) {
                // Guess a height specification based on width spec
                sHeight = sWidth * 4;
            }

            // Scale the bounds until they fit completely within the specs
            // If there is extra room, then grow them proportionally
            double x = (double) sWidth / (double) this.bounds.width();
            double y = (double) sHeight / (double) this.bounds.height();
            double s = (x <= y) ? x : y;
            computedWidth = (int) (this.bounds.width() * s + 0.5);
            computedHeight = (int) (this.bounds.height() * s + 0.5);
        }

        // Measure each of the children
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            int childWidthSpec;
            int childHeightSpec;
            if (child instanceof ContainerView) {
                // Scale the child
                ContainerView containerView = (ContainerView) child;
                Rect dst = scaleRect(containerView, computedWidth, computedHeight);
                if (dst.width() > 0 && dst.height() > 0) {
                    childWidthSpec = MeasureSpec.makeMeasureSpec(dst.width(), MeasureSpec.EXACTLY);
                    childHeightSpec = MeasureSpec.makeMeasureSpec(dst.height(), MeasureSpec.EXACTLY);
                } else {
                    // A zero spec is UNSPECIFIED with size 0, which is passed for containers with
                    // no area.
                    childWidthSpec = childHeightSpec = 0;
                }
            } else {
                // Non-scalable view
                childWidthSpec = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(),
                        child.getLayoutParams().width);
                childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(),
                        child.getLayoutParams().height);
            }
            measureChild(child, childWidthSpec, childHeightSpec);
        }

        // The computed size is treated as the desired size, and the parent's spec still has the
        // final say.
        super
                .setMeasuredDimension(resolveSpecSize(widthMeasureSpec, computedWidth), resolveSpecSize(heightMeasureSpec,
                        computedHeight));
    }
}
