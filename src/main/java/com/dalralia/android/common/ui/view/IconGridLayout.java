package com.dalralia.android.common.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;
import com.dalralia.android.common.adl.ui.activity.BaseListActivity;
import com.dalralia.android.common.adl.ui.activity.BaseTabActivity;
import com.dalralia.android.common.ui.imageloader.ImageLoader;
import com.dalralia.android.common.ui.imageloader.ImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out icons with labels in a grid of equal-width cells. Item layout 0 fills rows of
 * numColumns cells; layouts 1 ("plus") and 2 ("cross") place the items on the cells of a 3x3
 * plus or cross pattern, leaving the other cells empty.
 */
public class IconGridLayout extends ViewGroup {

	/** Cells of each 3x3 block that take items, for item layouts 1 (plus) and 2 (cross). */
	private static final boolean[][] PATTERNS = {
		{ false, true, false, true, true, true, false, true, false },
		{ true, false, true, false, true, false, true, false, true }
	};

	/**
	 * 0, 1 or 2; for a non-zero layout, addItem reads PATTERNS[itemLayout - 1]. Set this before
	 * adding items: the pattern cell comes from the child count, spacers included.
	 */
	private int itemLayout;
	private int numColumns = 3;
	private boolean showLabels = true;
	private boolean showIconShadow = true;
	private boolean showLabelShadow = true;
	private int textColor = Color.WHITE;
	private int iconPadding;
	private boolean changeIconColor;
	private int iconColor;
	/**
	 * Item views only, in the order added and without spacers, so updateItem's index counts items.
	 * removeAllViews clears it together with the children.
	 */
	private final List<View> items = new ArrayList<View>();

	public IconGridLayout(Context context) {
		super(context);
	}

	public IconGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int getColumns() {
		// Patterned layouts always use 3 columns to match the 3x3 blocks. A column count below 1
		// counts as 1.
		return itemLayout == 0 ? Math.max(1, numColumns) : 3;
	}

	private ImageLoader getImageLoader() {
		Context context = getContext();
		// A loader is found only for these activity types; otherwise it is null and URL icons fall
		// back to resId.
		if (context instanceof BaseActivity) {
			return ((BaseActivity) context).getImageLoader();
		} else if (context instanceof BaseListActivity) {
			return ((BaseListActivity) context).getImageLoader();
		} else if (context instanceof BaseTabActivity) {
			return ((BaseTabActivity) context).getImageLoader();
		}
		return null;
	}

	private void bindItem(View item, String iconUrl, int resId, String label) {
		ImageView image = (ImageView) item.findViewById(ViewIds.gridIconImage);
		TextView text = (TextView) item.findViewById(ViewIds.gridIconLabel);

		// dp to pixels: 4 dp at density 1.5 gives 6 px.
		int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iconPadding,
				getResources().getDisplayMetrics()));
		image.setPadding(padding, padding, padding, padding);
		ImageLoader loader = getImageLoader();
		// A non-empty URL wins over resId when a loader exists; an empty URL counts as none.
		if (iconUrl != null && !iconUrl.equals("") && loader != null) {
			ImageOptions options = new ImageOptions();
			options.setShowShadow(showIconShadow);
			options.setChangeColor(changeIconColor);
			options.setColor(iconColor);
			loader.displayImage(image, iconUrl, options);
		} else if (resId != 0) {
			image.setImageResource(resId);
		} else {
			// Clears the old icon so that a rebound item does not keep it.
			image.setImageDrawable(null);
		}

		text.setText(label != null ? label : "");
		text.setTextColor(textColor);
		if (showLabelShadow) {
			text.setShadowLayer(2f, 1f, 1f, Color.BLACK);
		} else {
			text.setShadowLayer(0f, 0f, 0f, 0);
		}
		// A null label hides the text view; an empty label still shows it.
		text.setVisibility(showLabels && label != null ? View.VISIBLE : View.GONE);
	}

	/**
	 * Adds an icon (loaded from iconUrl, or else the drawable resId) with a label; a null listener
	 * leaves the item without action.
	 */
	public void addItem(String iconUrl, int resId, String label, View.OnClickListener listener) {
		if (itemLayout != 0) {
			boolean[] pattern = PATTERNS[itemLayout - 1];
			// Adds spacers until the next child falls on a pattern cell. For the plus pattern on
			// an empty grid: spacer at 0, item at 1; the next item gets a spacer at 2 and lands at
			// 3. The pattern repeats every 9 children.
			while (!pattern[getChildCount() % pattern.length]) {
				addSpacer();
			}
		}
		// Inflated against this parent for its layout params but not attached; addView attaches
		// it.
		View item = LayoutInflater.from(getContext()).inflate(LayoutResourceIds.grid_icon, this, false);
		bindItem(item, iconUrl, resId, label);
		if (listener != null) {
			item.setOnClickListener(listener);
		}
		items.add(item);
		addView(item);
	}

	/**
	 * Changes the icon and label of the item at index (counting items only, not spacers).
	 */
	public void updateItem(int index, String iconUrl, int resId, String label) {
		// Keeps the item's click listener. An index outside the item list throws
		// IndexOutOfBoundsException.
		bindItem(items.get(index), iconUrl, resId, label);
	}

	/**
	 * Leaves one cell empty.
	 */
	public void addSpacer() {
		addView(new View(getContext()));
	}

	/**
	 * Fills the last row with empty cells.
	 */
	public void padLastRow() {
		// With 7 children in 3 columns, this adds 2 spacers.
		while (getChildCount() % getColumns() != 0) {
			addSpacer();
		}
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();
		items.clear();
	}

	public void setItemLayout(int itemLayout) {
		this.itemLayout = itemLayout;
		requestLayout();
	}

	public void setNumColumns(int numColumns) {
		this.numColumns = numColumns;
		requestLayout();
	}

	/**
	 * These setters do not relayout or rebind. They apply to items added or updated afterwards.
	 */
	public void setShowLabels(boolean showLabels) {
		this.showLabels = showLabels;
	}

	public void setShowIconShadow(boolean showIconShadow) {
		this.showIconShadow = showIconShadow;
	}

	public void setShowLabelShadow(boolean showLabelShadow) {
		this.showLabelShadow = showLabelShadow;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/**
	 * @param iconPadding padding around each icon, in dp
	 */
	public void setIconPadding(int iconPadding) {
		this.iconPadding = iconPadding;
	}

	public void setChangeIconColor(boolean changeIconColor) {
		this.changeIconColor = changeIconColor;
	}

	public void setIconColor(int iconColor) {
		this.iconColor = iconColor;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int columns = getColumns();
		// 482 px across 3 columns gives 160 px cells; the 2 spare pixels stay empty on the right.
		int cellWidth = Math.max(0, (width - getPaddingLeft() - getPaddingRight()) / columns);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

		int height = getPaddingTop() + getPaddingBottom();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, childHeightSpec);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
			// A partly filled last row still adds its height.
			if (i % columns == columns - 1 || i == getChildCount() - 1) {
				height += rowHeight;
				rowHeight = 0;
			}
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int columns = getColumns();
		int cellWidth = Math.max(0, (r - l - getPaddingLeft() - getPaddingRight()) / columns);
		int top = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int left = getPaddingLeft() + (i % columns) * cellWidth;
			// Each child keeps its measured height and is top-aligned in its row, not stretched.
			child.layout(left, top, left + cellWidth, top + child.getMeasuredHeight());
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
			if (i % columns == columns - 1) {
				top += rowHeight;
				rowHeight = 0;
			}
		}
	}
}
