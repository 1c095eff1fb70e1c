/*
 * A button row for a form input that always spans the full width and is drawn separated from its
 * neighbours. Clicks go to a ReloadClickListener that holds this row, and fireAction passes the
 * row to the one registered ValueChangeCallback. The label and enabled state are re-read from the
 * validator at construction and on every visibility update.
 */
package com.dalralia.android.common.adl.ui.input;

import android.view.View;
import android.widget.Button;

import com.dalralia.android.common.util.ServiceException;

public class ActionRow extends InputControl
{
	private ValueChangeCallback listener;
	
	public ActionRow(FormSection formSection, InputValidator valueExpr) throws ServiceException
	{
		super(formSection, valueExpr);

		updateButton();
	}
	
	private void updateButton()
	{
		// The cast assumes the field view is the Button built by createView.
		Button button = (Button)getFieldView();
		
		button.setText(getLabel());
		button.setEnabled(!getValidator().isDisabled());
	}
	
	@Override
	protected View createView()
	{
		Button button = new Button(getContext());
        button.setText(getLabel());        
        button.setOnClickListener(new ReloadClickListener(this));
		return button;
	}

	public void setListener(ValueChangeCallback listener)
	{
		this.listener = listener;
	}
	
	protected void fireAction() 
	{
		// setListener replaces any earlier callback, and with none set the action is dropped.
		if (listener != null)
			listener.onChange(this);
	}

	protected String getLabel()
	{
		return getValidator().getAttributes().getLabel();
	}
	
	@Override
	public boolean isFullWidth()
	{
		return true;
	}
	
	@Override
	protected void updateVisibility()
	{
		super.updateVisibility();
		
		updateButton();
	}
	
	@Override
	public boolean isSeparated()
	{
		return true;
	}
}
