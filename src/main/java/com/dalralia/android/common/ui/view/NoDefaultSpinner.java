package com.dalralia.android.common.ui.view;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * A spinner that starts with nothing selected and shows its prompt until the user picks an item,
 * instead of selecting the first item.
 */
public class NoDefaultSpinner extends Spinner {

	public NoDefaultSpinner(Context context) {
		super(context);
	}

	public NoDefaultSpinner(Context context, int mode) {
		super(context, mode);
	}

	/**
	 * Calls the AdapterView method of this name with -1; setAccessible lets the call reach a
	 * method not visible from here.
	 */
	private void setPositionInt(String methodName) throws Exception {
		Method m = AdapterView.class.getDeclaredMethod(methodName, int.class);
		m.setAccessible(true);
		m.invoke(this, -1);
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		// Every call goes through the handler, so position -1 can show the prompt.
		SpinnerAdapter proxy = (SpinnerAdapter) Proxy.newProxyInstance(
				SpinnerAdapter.class.getClassLoader(),
				new Class<?>[] { SpinnerAdapter.class },
				new PromptAdapterHandler(this, adapter));
		super.setAdapter(proxy);
		try {
			// The framework selects row 0 when an adapter is set; -1 means no selection.
			setPositionInt("setNextSelectedPositionInt");
			setPositionInt("setSelectedPositionInt");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
