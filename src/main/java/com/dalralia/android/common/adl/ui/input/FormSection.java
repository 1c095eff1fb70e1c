/*
 * Base class for one horizontal band of a form layout. Its constructor turns each InputValidator
 * into an InputControl chosen by field type, asks the subclass for the content view, builds
 * dividers unless the form disables them, then sets visibility. Rows report changes through
 * onRowChanged, which re-evaluates the form and then updates visibility. The whole band is hidden
 * only when all its rows are hidden. Queries for lookup, validity and focus run over the rows in
 * order.
 */
package com.dalralia.android.common.adl.ui.input;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.dalralia.android.common.DrawableIds;
import com.dalralia.android.common.util.ServiceException;

import java.util.ArrayList;
import java.util.List;

public abstract class FormSection
{
	private FormLayout layout;
	private View contentView;
	private List<InputControl> rows;
	private View dividerAbove;
	private View dividerBelow;
	
	/**
	 * The order matters: rows exist before createContent, so subclasses can use getRows there, and
	 * updateVisibility runs last, once all views exist.
	 */
	public FormSection(FormLayout layout, List<InputValidator> fieldGroup) throws ServiceException
	{
		this.layout = layout;
		rows = new ArrayList<InputControl>();
		
		for (InputValidator e : fieldGroup)
		{
			rows.add(createRow(e));
		}
			
		contentView = createContent();
		
		// Only the exact string "1" hides dividers, and any other value or a missing parameter
		// keeps them.
		boolean hideDividers = "1".equals(getModel().getForm().getForm().getParam("hide-row-dividers"));
		if (hideDividers)
		{
			dividerAbove = null;
			dividerBelow = null;
		}
		else
		{
			dividerAbove = createTopDivider();
			dividerBelow = createBottomDivider();
		}
		
		updateVisibility();
	}
	
	/**
	 * Type names are matched without regard to case. An unknown type throws ServiceException,
	 * which ends construction of the whole layout.
	 */
	private InputControl createRow(InputValidator input) throws ServiceException
	{
		InputControl row;
		
		String type = input.getAttributes().getType();
		if (type.equalsIgnoreCase("text")
				|| type.equalsIgnoreCase("password")
				|| type.equalsIgnoreCase("url")
				|| type.equalsIgnoreCase("number")
				|| type.equalsIgnoreCase("decimal")
				|| type.equalsIgnoreCase("currency")
				|| type.equalsIgnoreCase("percent")
				|| type.equalsIgnoreCase("textbox")
				|| type.equalsIgnoreCase("readonly")
				|| type.equalsIgnoreCase("tel")
				|| type.equalsIgnoreCase("email"))
		{
			row = new TextInput(this, input);
		}
		else if (type.equalsIgnoreCase("slider"))
		{
			row = new SliderInput(this, input);			
		}
		else if (type.equalsIgnoreCase("checkbox"))			
		{
			row = new CheckBoxInput(this, input);	
		}			
		else if (type.equalsIgnoreCase("switch"))
		{	
			row = new BooleanSwitchInput(this, input);
		}
		else if (type.equalsIgnoreCase("picklist"))
		{
			row = new SelectInput(this, input);					
		}
		else if (type.equalsIgnoreCase("radio") || type.equalsIgnoreCase("togglebuttons"))
		{		
			row = new RadioChoiceInput(this, input);
		}
		else if (type.equalsIgnoreCase("multipicklist"))
		{
			row = new MultiChoiceInput(this, input);					
		}
		else if ((type.equalsIgnoreCase("date") 
				|| type.equalsIgnoreCase("time") || type.equalsIgnoreCase("datetime")))
		{	
			row = new DateTimeInput(this, input);
		}
		else if (type.equalsIgnoreCase("header1")
				|| type.equalsIgnoreCase("header2")
				|| type.equalsIgnoreCase("sectionheader")
				|| type.equalsIgnoreCase("info")
				|| type.equalsIgnoreCase("image")
				|| type.equalsIgnoreCase("hidden"))
		{
			// Headers, info, images and hidden fields get an EmptyInput placeholder instead of an
			// editable control.
			row = new EmptyInput(this, input);
		}
		else if (type.equalsIgnoreCase("file"))
		{
			row = new FileChooserView(this, input);					
		}
		else if (type.equalsIgnoreCase("sectionref") || type.equalsIgnoreCase("tableref"))
		{
			row = new ActionRow(this, input);
		}
		else 
		{
			throw new ServiceException("Unknown input type: " + type);
		}
		
		return row;
	}
	
	/**
	 * All views of the band switch together, so a band whose rows are all hidden leaves no gap or
	 * divider behind.
	 */
	private void updateVisibility() 
	{
		if (isHidden())
		{
			if (contentView != null)
				contentView.setVisibility(View.GONE);
			if (dividerAbove != null)
				dividerAbove.setVisibility(View.GONE);
			if (dividerBelow != null)
				dividerBelow.setVisibility(View.GONE);
		}
		else
		{			
			if (contentView != null)
				contentView.setVisibility(View.VISIBLE);				
			if (dividerAbove != null)
				dividerAbove.setVisibility(View.VISIBLE);
			if (dividerBelow != null)
				dividerBelow.setVisibility(View.VISIBLE);
		}
	}
	
	protected abstract View createContent() ;
	
	public final FormInputController getModel()
	{
		return getLayout().getForm();
	}
	
	/**
	 * Names here are compared with case, unlike InputForm.findRowByName, which ignores case.
	 */
	public final InputControl findRow(String fieldName)
	{
		for (InputControl row : rows)
		{
			if (row.getValidator().getAttributes().getName().equals(fieldName))
				return row;
		}
		
		return null;
	}

	/**
	 * Evaluation runs first so that hidden flags it changes are reflected by updateVisibility.
	 */
	public void onRowChanged(InputControl changedRow) 
	{
		getLayout().onSectionChanged(this);
		updateVisibility();
	}

	public final FormLayout getLayout() 
	{
		return layout;
	}

	public List<InputControl> findRowsByType(String rowType) 
	{
		List<InputControl> found = new ArrayList<InputControl>();
		for (InputControl row : rows)
		{
			// The type match here is case-sensitive, whereas createRow ignores case.
			if (row.getValidator().getAttributes().getType().equals(rowType))
			{
				found.add(row);
			}
		}
		return found;
	}

	public final Context getContext() 
	{
		return getLayout().getForm().getContext();
	}

	public final List<InputControl> getRows() 
	{
		return rows;
	}
	
	public final View getContentView()
	{
		return contentView;
	}
	
	public final View getDividerAbove() 
	{
		return dividerAbove;
	}
	
	public final View getDividerBelow() 
	{
		return dividerBelow;
	}
	
	/**
	 * The top divider has no image and only adds 2dp of bottom padding as spacing. At a density of
	 * 1.5 that comes to 3 pixels.
	 */
	protected View createTopDivider() 
	{
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.FIT_XY);
                    
        int pad = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, getContext().getResources().getDisplayMetrics()));
        image.setPadding(0, 0, 0, pad);
        return image;
	}

	protected View createBottomDivider() 
	{
        ImageView separator = new ImageView(getContext());
        separator.setImageResource(DrawableIds.form_divider);
        separator.setScaleType(ImageView.ScaleType.FIT_XY);
        
        int pad = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, getContext().getResources().getDisplayMetrics()));
        separator.setPadding(0, pad, 0, 0);
        return separator;
	}

	/**
	 * After this call the view getters return null, so buildLayout cannot be run again on this
	 * section.
	 */
	public void clearViews() 
	{
		for (InputControl row : rows)
		{
			row.release();
		}
		contentView = null;
		dividerAbove = null;
		dividerBelow = null;
	}
	
	/**
	 * A section with no rows counts as hidden.
	 */
	public boolean isHidden()
	{
		for (InputControl row : rows)
		{
			if (!row.getValidator().isHidden())
				return false;
		}
		
		return true;
	}
	
	/**
	 * A section counts as read-only only when every row is disabled, and an empty section counts
	 * as read-only.
	 */
	public boolean isReadOnly()
	{
		for (InputControl row : rows)
		{
			if (!row.getValidator().isDisabled())
				return false;
		}
		
		return true;
	}

	public boolean hasRequiredRow() 
	{
		for (InputControl row : rows)
		{
			if (row.getValidator().getAttributes().isRequired())
				return true;
		}
		
		return false;
	}

	/**
	 * Invalid rows that are not editable are ignored, so read-only errors do not mark the section.
	 */
	public boolean hasInvalidRow() 
	{
		for (InputControl row : rows)
		{
			if (!row.getValidator().isValid() && row.getValidator().isEditable())
				return true;
		}
				
		return false;
	}

	public boolean allSeparated() 
	{
		for (InputControl row : rows)
		{
			if (!row.isSeparated())
				return false;
		}
				
		return true;
	}
	
	public boolean focusFirstField() 
	{
		for (InputControl row : rows)
		{
			if (row.focusField())
				return true;
		}
		
		return false;
	}

	public boolean focusFirstInvalid() 
	{
		for (InputControl row : rows)
		{
			if (row.focusIfInvalid())
				return true;
		}
				
		return false;
	}
}
