package com.dalralia.android.common.ui.carousel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * An AdapterView that shows its items around a 3D path (a row, a ring, a cylinder, a wheel, a
 * cover flow or a time machine stack) with the selected item in front. Dragging turns the
 * carousel, it comes to rest on the nearest item, which becomes the selection; tapping the
 * selected item clicks it, tapping another item turns the carousel to it.
 */
public class Carousel extends AdapterView<Adapter> {

	public static final int TYPE_LINEAR = 0;
	public static final int TYPE_ROTARY = 1;
	public static final int TYPE_INVERTED_ROTARY = 2;
	public static final int TYPE_CYLINDER = 3;
	public static final int TYPE_INVERTED_CYLINDER = 4;
	public static final int TYPE_WHEEL = 5;
	public static final int TYPE_INVERTED_WHEEL = 6;
	public static final int TYPE_COVERFLOW = 7;
	public static final int TYPE_COVERFLOW2 = 8;
	public static final int TYPE_TIME_MACHINE = 9;
	public static final int TYPE_INVERTED_TIME_MACHINE = 10;

	/** Type names, indexed by type. */
	public static final String[] TYPE_NAMES = {
		"linear", "rotary", "inverted_rotary", "cylinder", "inverted_cylinder", "wheel",
		"inverted_wheel", "coverflow", "coverflow2", "time_machine", "inverted_time_machine"
	};

	private Adapter adapter;
	/**
	 * Registered only on the current adapter; setAdapter unregisters it from the old adapter
	 * before registering it on the new one.
	 */
	private final DataSetObserver observer = new CarouselDataObserver(this);
	private int type = TYPE_COVERFLOW;
	private boolean wrapEnabled;
	private float arcMultiplier = 1f;
	private float radiusMultiplier = 1f;
	private float tilt = 0.9f;
	private float itemSpacingMultiplier = 1f;
	/**
	 * Added to the vertical centre in onLayout, so every item moves together.
	 */
	private int viewpointOffsetY;

	/** Position of the front item; fractional while turning. */
	private float scrollOffset;
	/**
	 * INVALID_POSITION while there are no items. Otherwise setSelection keeps it within [0,
	 * count).
	 */
	private int selectedPosition = INVALID_POSITION;
	private ValueAnimator animator;

	private float downX;
	private float downOffset;
	private boolean dragging;
	private final int touchSlop;

	/**
	 * Rebuilt by applyTransforms. getChildDrawingOrder uses it only while its length matches the
	 * child count.
	 */
	private Integer[] drawingOrder = new Integer[0];

	public Carousel(Context context) {
		this(context, null);
	}

	public Carousel(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setChildrenDrawingOrderEnabled(true);
		setClickable(true);
	}

	public void setWrapEnabled(boolean wrapEnabled) {
		this.wrapEnabled = wrapEnabled;
		requestLayout();
	}

	/**
	 * @param type an index of TYPE_NAMES
	 */
	public void setType(int type) {
		this.type = type;
		requestLayout();
	}

	public void setArcMultiplier(float arcMultiplier) {
		this.arcMultiplier = arcMultiplier;
		requestLayout();
	}

	public void setRadiusMultiplier(float radiusMultiplier) {
		this.radiusMultiplier = radiusMultiplier;
		requestLayout();
	}

	public void setTilt(float tilt) {
		this.tilt = tilt;
		requestLayout();
	}

	public void setItemSpacingMultiplier(float itemSpacingMultiplier) {
		this.itemSpacingMultiplier = itemSpacingMultiplier;
		requestLayout();
	}

	/**
	 * Moves the point the carousel is seen from down (positive) or up, in pixels.
	 */
	public void setViewpointOffsetY(int viewpointOffsetY) {
		this.viewpointOffsetY = viewpointOffsetY;
		requestLayout();
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		reloadItems();
	}

	/**
	 * Rebuilds the item views from the adapter and selects the first item.
	 */
	final void reloadItems() {
		// Cancelling stops a running turn from settling on a position that belonged to the old
		// items.
		if (animator != null) {
			animator.cancel();
		}
		removeAllViewsInLayout();
		int count = getCount();
		for (int i = 0; i < count; i++) {
			// No view is reused: each item gets a fresh view, and all items stay children at once.
			View child = adapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = generateDefaultLayoutParams();
			}
			addViewInLayout(child, i, params, true);
		}
		// Cleared first so that setSelection(0) counts as a change and the listener always hears
		// of item 0, even if 0 was selected before.
		selectedPosition = INVALID_POSITION;
		if (count > 0) {
			setSelection(0);
		} else {
			scrollOffset = 0;
			OnItemSelectedListener listener = getOnItemSelectedListener();
			if (listener != null) {
				listener.onNothingSelected(this);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	public int getCount() {
		return adapter != null ? adapter.getCount() : 0;
	}

	@Override
	public View getSelectedView() {
		return selectedPosition >= 0 && selectedPosition < getChildCount() ? getChildAt(selectedPosition) : null;
	}

	@Override
	public int getSelectedItemPosition() {
		return selectedPosition;
	}

	@Override
	public long getSelectedItemId() {
		return selectedPosition >= 0 ? adapter.getItemId(selectedPosition) : INVALID_ROW_ID;
	}

	@Override
	public Object getSelectedItem() {
		return selectedPosition >= 0 ? adapter.getItem(selectedPosition) : null;
	}

	/**
	 * Puts the item at position in front at once and reports it as selected.
	 */
	@Override
	public void setSelection(int position) {
		if (position < 0 || position >= getCount()) {
			return;
		}
		scrollOffset = position;
		// Compared before overwriting, so the listener hears only of real changes.
		boolean changed = position != selectedPosition;
		selectedPosition = position;
		applyTransforms();
		OnItemSelectedListener listener = getOnItemSelectedListener();
		if (changed && listener != null) {
			listener.onItemSelected(this, getSelectedView(), position, adapter.getItemId(position));
		}
	}

	/**
	 * Turns the carousel to the given (possibly unwrapped) offset, then selects the item there.
	 */
	private void scrollTo(final float target) {
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(scrollOffset, target);
		animator.setDuration(250);
		animator.addUpdateListener(new CarouselScrollListener(this));
		// This listener settles only if the animation is not cancelled. A later turn or a touch
		// down cancels it.
		animator.addListener(new CarouselScrollEndListener(this, target));
		animator.start();
	}

	final void setScrollOffset(float offset) {
		scrollOffset = offset;
		applyTransforms();
	}

	final void settleAt(float target) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		// Folds an unwrapped target into [0, count): with 5 items, target -1 gives -1 % 5 = -1,
		// plus 5 = 4, and target 7 gives 2.
		int position = Math.round(target) % count;
		if (position < 0) {
			position += count;
		}
		setSelection(position);
	}

	private float clampOffset(float offset) {
		if (wrapEnabled) {
			return offset;
		}
		// Without wrapping, the offset stays between the first and the last item.
		return Math.max(0, Math.min(getCount() - 1, offset));
	}

	private float itemWidth() {
		float width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			width = Math.max(width, getChildAt(i).getMeasuredWidth());
		}
		// Before any child is measured, an item is taken as a third of the view width.
		return width > 0 ? width : getWidth() / 3f;
	}

	/**
	 * The offset of item i from the front, taken the short way round when wrapping.
	 */
	private float relativeOffset(int i) {
		int count = getCount();
		float offset = i - scrollOffset;
		if (wrapEnabled && count > 0) {
			// With 5 items and offset 4, item 0 is at -4, which folds to +1: one step right of the
			// front rather than four steps left.
			offset = offset % count;
			if (offset > count / 2f) {
				offset -= count;
			} else if (offset < -count / 2f) {
				offset += count;
			}
		}
		return offset;
	}

	/**
	 * Places every item for the current offset; the depth of each item sets its scale and its
	 * place in the drawing order.
	 */
	private void applyTransforms() {
		int count = getChildCount();
		if (count == 0) {
			drawingOrder = new Integer[0];
			return;
		}
		float[] depth = new float[count];
		float w = itemWidth();
		float spacing = w * itemSpacingMultiplier;
		float perspective = 500 * getResources().getDisplayMetrics().density;
		// The arc is at most one full circle and is shared evenly among the items.
		double arc = 2 * Math.PI * Math.min(1f, Math.max(0f, arcMultiplier));
		double angleStep = arc / Math.max(count, 1);
		// The ring is sized so that neighbours sit one spacing apart: 4 items on a full arc give a
		// step of pi/2, tan(pi/4) = 1, radius = spacing / 2. The step is floored at 0.01 rad so
		// that an arc multiplier of 0 gives a large but finite radius.
		float radius = (float) Math.max(spacing / 2 / Math.tan(Math.max(angleStep, 0.01) / 2), 0) * radiusMultiplier;

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			float o = relativeOffset(i);
			float x = 0, y = 0, z = 0, rotY = 0, rot = 0;
			double a = o * angleStep;
			switch (type) {
			case TYPE_ROTARY:
			case TYPE_INVERTED_ROTARY:
			case TYPE_CYLINDER:
			case TYPE_INVERTED_CYLINDER: {
				boolean inverted = type == TYPE_INVERTED_ROTARY || type == TYPE_INVERTED_CYLINDER;
				x = (float) (radius * Math.sin(a));
				// z is 0 for the front item and negative behind it; inverting bends the ring
				// towards the viewer.
				z = (float) (radius * Math.cos(a) - radius);
				if (inverted) {
					z = -z;
				}
				if (type == TYPE_CYLINDER || type == TYPE_INVERTED_CYLINDER) {
					rotY = (float) Math.toDegrees(inverted ? -a : a);
				}
				break;
			}
			case TYPE_WHEEL:
			case TYPE_INVERTED_WHEEL: {
				boolean inverted = type == TYPE_INVERTED_WHEEL;
				x = (float) (radius * Math.sin(a));
				y = (float) (radius - radius * Math.cos(a)) * (inverted ? -1 : 1);
				rot = (float) Math.toDegrees(inverted ? -a : a);
				break;
			}
			case TYPE_COVERFLOW:
			case TYPE_COVERFLOW2: {
				// Past one step, items neither turn nor recede any further. Side items then pack
				// at half spacing: o = 3 gives x = (1.5 + 0.5) * spacing.
				float clamped = Math.max(-1f, Math.min(1f, o));
				x = (o * 0.5f + clamped * 0.5f) * spacing;
				z = -Math.abs(clamped) * w * 0.5f;
				rotY = -clamped * 90f * tilt;
				if (type == TYPE_COVERFLOW2) {
					// Unlike the plain cover flow, here items keep receding with distance.
					z = -Math.abs(o) * w * 0.25f;
				}
				break;
			}
			case TYPE_TIME_MACHINE:
			case TYPE_INVERTED_TIME_MACHINE: {
				float sign = type == TYPE_INVERTED_TIME_MACHINE ? -1f : 1f;
				y = -sign * o * w * tilt * 0.5f;
				z = -sign * o * spacing;
				break;
			}
			default:
				x = o * spacing;
				break;
			}
			// Perspective scale: z = 0 gives 1, and z = -perspective gives 0.5. The denominator is
			// floored at 1, so z at or past perspective cannot divide by zero or flip the sign.
			float scale = perspective / Math.max(perspective - z, 1f);
			// Translations are scaled too, so items that recede also draw in towards the centre.
			child.setTranslationX(x * scale);
			child.setTranslationY(y * scale);
			child.setScaleX(scale);
			child.setScaleY(scale);
			child.setRotationY(rotY);
			child.setRotation(rot);
			// A tiny bias by distance from the front breaks ties in depth (in the linear type all
			// z are 0), so the front item still draws last.
			depth[i] = z - Math.abs(o) * 0.001f;
		}

		// Back to front, by insertion.
		Integer[] order = new Integer[count];
		// Sorts ascending, so the deepest item comes first and the front item comes last. Ties
		// keep their index order.
		for (int i = 0; i < count; i++) {
			int j = i;
			while (j > 0 && depth[order[j - 1]] > depth[i]) {
				order[j] = order[j - 1];
				j--;
			}
			order[j] = i;
		}
		drawingOrder = order;
		invalidate();
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// If children were added or removed since the last transform pass, the order is stale;
		// natural order is used until the next pass.
		return i < drawingOrder.length && drawingOrder.length == childCount ? drawingOrder[i] : i;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int maxChildHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			child.measure(getChildMeasureSpec(widthMeasureSpec, 0, params.width),
					getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), params.height));
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int wanted = maxChildHeight + getPaddingTop() + getPaddingBottom();
			// AT_MOST takes the smaller of the limit and the tallest child plus padding;
			// UNSPECIFIED takes the wanted height.
			height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(height, wanted) : wanted;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int centerX = (r - l) / 2;
		// Every child is laid out on the same centre. Only the transforms spread them apart.
		int centerY = getPaddingTop() + (b - t - getPaddingTop() - getPaddingBottom()) / 2 + viewpointOffsetY;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			child.layout(centerX - w / 2, centerY - h / 2, centerX - w / 2 + w, centerY - h / 2 + h);
		}
		// Transforms depend on the measured widths, so they are redone after each layout.
		applyTransforms();
	}

	/**
	 * The front-most item under the point, or -1.
	 */
	private int itemAt(float x, float y) {
		Rect hit = new Rect();
		// Walks from the front-most item (drawn last) back, so overlapping items hit the one on
		// top.
		for (int i = drawingOrder.length - 1; i >= 0; i--) {
			int index = drawingOrder[i];
			View child = getChildAt(index);
			child.getHitRect(hit);
			if (hit.contains((int) x, (int) y)) {
				return index;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getCount() == 0) {
			// With no items, events get the default handling.
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (animator != null) {
				animator.cancel();
			}
			downX = event.getX();
			// Drag distance is measured from the down point, not per move: with spacing 200 px,
			// dragging 300 px left gives downOffset + 1.5.
			downOffset = scrollOffset;
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - downX;
			// Once past the slop, the gesture stays a drag even if the finger comes back.
			if (dragging || Math.abs(dx) > touchSlop) {
				dragging = true;
				// The divisor is floored at 1 px so that zero spacing cannot divide by zero.
				setScrollOffset(clampOffset(downOffset - dx / Math.max(itemWidth() * itemSpacingMultiplier, 1f)));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				// Snaps to the nearest whole offset. When wrapping, this may lie outside [0,
				// count); settleAt folds it.
				scrollTo(Math.round(scrollOffset));
			} else {
				int position = itemAt(event.getX(), event.getY());
				if (position >= 0 && position == selectedPosition) {
					// 0 is SoundEffectConstants.CLICK.
					playSoundEffect(0);
					performItemClick(getChildAt(position), position, adapter.getItemId(position));
				} else if (position >= 0) {
					// The target is left unwrapped, so the turn goes the short way round.
					scrollTo(scrollOffset + relativeOffset(position));
				}
			}
			dragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				scrollTo(Math.round(scrollOffset));
			}
			dragging = false;
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
