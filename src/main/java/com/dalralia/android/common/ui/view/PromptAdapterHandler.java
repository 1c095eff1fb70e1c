package com.dalralia.android.common.ui.view;

import android.graphics.Color;
import android.view.View;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Forwards every adapter call, except that the view for position -1 (no selection) shows the
 * spinner's prompt.
 */
class PromptAdapterHandler implements InvocationHandler {
	final Spinner spinner;
	final SpinnerAdapter adapter;

	PromptAdapterHandler(Spinner spinner, SpinnerAdapter adapter) {
		this.spinner = spinner;
		this.adapter = adapter;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// Only getView at a negative position is replaced; getDropDownView and every other call
		// reach the adapter unchanged.
		if (method.getName().equals("getView") && ((Integer) args[0]).intValue() < 0) {
			// Row 0's view is reused for its style and given the prompt text; with no items, or a
			// row that is not a TextView, a plain TextView is used.
			View row = adapter.getCount() > 0 ? adapter.getView(0, null, spinner) : null;
			TextView prompt = row instanceof TextView ? (TextView) row : new TextView(spinner.getContext());
			prompt.setText(spinner.getPrompt());
			prompt.setTextColor(Color.GRAY);
			return prompt;
		}
		try {
			return method.invoke(adapter, args);
		} catch (InvocationTargetException e) {
			// Unwraps the exception so callers see the adapter's own, not the reflection wrapper.
			throw e.getTargetException();
		}
	}
}
