package com.dalralia.android.common.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.RadioButton;

/**
 * A radio button drawn as one segment of a segmented control: no radio circle, a filled
 * background when checked and an outlined one when not.
 */
public class SegmentedControlButton extends RadioButton {

	private static final int CHECKED_COLOR = 0xFF1E5A9C;
	private static final int UNCHECKED_COLOR = 0xFFE8E8E8;

	private static GradientDrawable segment(Context context, int fill) {
		float density = context.getResources().getDisplayMetrics().density;
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(fill);
		// At least 1 px (density 1.5 gives 2 px). Both states draw their outline in the checked
		// colour.
		shape.setStroke(Math.max(1, Math.round(density)), CHECKED_COLOR);
		shape.setCornerRadius(4 * density);
		return shape;
	}

	public SegmentedControlButton(Context context) {
		super(context);
		// Removes the radio circle.
		setButtonDrawable(null);
		setGravity(Gravity.CENTER);

		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_checked }, segment(context, CHECKED_COLOR));
		// The empty state set matches any state, and StateListDrawable uses the first match, so
		// this must come after the checked state.
		background.addState(new int[] {}, segment(context, UNCHECKED_COLOR));
		setBackgroundDrawable(background);

		// ColorStateList also takes the first matching set, so checked must come before the
		// catch-all.
		setTextColor(new ColorStateList(
				new int[][] { new int[] { android.R.attr.state_checked }, new int[] {} },
				new int[] { Color.WHITE, Color.BLACK }));
	}
}
