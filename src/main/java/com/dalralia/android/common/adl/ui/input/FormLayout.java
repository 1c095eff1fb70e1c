/*
 * Turns a form section, or a plain list of fields, into a vertical stack of FormSection rows and
 * keeps them for lookup and focus. Each field is matched to its InputValidator in the shared
 * InputForm. Header and info fields, images, and runs of same-line fields each become their own
 * section. Submit and hidden fields are left out. A change in any section re-evaluates the whole
 * form, and lookups and focus requests walk the sections in display order.
 */
package com.dalralia.android.common.adl.ui.input;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalralia.android.common.adl.Section;
import com.dalralia.android.common.adl.FormField;
import com.dalralia.android.common.util.ServiceException;

import java.util.ArrayList;
import java.util.List;

public class FormLayout
{
	private FormInputController model;
	private Section source;
	private View layoutView;
	private List<FormSection> sections;
	
	public FormLayout(FormInputController model, Section source) throws ServiceException
	{
		this.model = model;
		this.source = source;
		
		this.sections = new ArrayList<FormSection>();
		
		// When built from a Section, a section-header row made from the section's name and label
		// comes first.
		FormField labelField = new FormField(source.getName(), source.getLabel(), "sectionheader", "", false);
        sections.add(createLabelSection(new InputValidator(labelField)));

        buildSections(source.getFields());
        
        this.layoutView = buildLayout();
	}

	/**
	 * This list-based form has no header row.
	 */
	public FormLayout(FormInputController model, List<FormField> fields) throws ServiceException
	{
		this.model = model;
		this.source = null;
		
		this.sections = new ArrayList<FormSection>();
		
		buildSections(fields);
        
        this.layoutView = buildLayout();
	}

	private FormSection createLabelSection(InputValidator field) throws ServiceException 
	{
		List<InputValidator> single = new ArrayList<InputValidator>();
		single.add(field);
		return new LabelRow(this, single);
	}

	/**
	 * Groups fields into sections in order. For example, text A, text B on the same line, header
	 * H, then text C give group [A,B], label [H] and group [C]. A field that is not on the same
	 * line closes the open group first.
	 */
	private void buildSections(List<FormField> fields) throws ServiceException
	{
		List<InputValidator> cols = new ArrayList<InputValidator>();
        for (FormField field : fields)
        {
        	// The InputValidator is found by identity with this exact FormField object, so the
        	// field must come from the same Form that built the InputForm.
        	InputValidator input = getForm().getForm().findRow(field);
        	
            if (input.getAttributes().getType().equalsIgnoreCase("submit")
                    || input.getAttributes().getType().equalsIgnoreCase("hidden"))
            {
                continue;
            }
            else if (input.getAttributes().getType().equalsIgnoreCase("header1")
                    || input.getAttributes().getType().equalsIgnoreCase("header2")
                    || input.getAttributes().getType().equalsIgnoreCase("sectionheader")
                    || input.getAttributes().getType().equalsIgnoreCase("info"))
            {
                if (cols.size() > 0)
                {
                    sections.add(createGroupSection(cols));
                    // FormSection builds its rows from the list inside its constructor, so the
                    // list can be cleared and reused for the next group.
                    cols.clear();
                }
                sections.add(createLabelSection(input));
                continue;
            }
            else if (input.getAttributes().getType().equalsIgnoreCase("image"))
            {
                if (cols.size() > 0)
                {
                    sections.add(createGroupSection(cols));
                    cols.clear();
                }
                sections.add(createImageSection(input));
                continue;
            }
            
            // a field that does not continue the current group starts a new one
            if (!input.getAttributes().isOnSameLine())
            {
                if (cols.size() > 0)
                {
                    sections.add(createGroupSection(cols));
                    cols.clear();
                }
            }
            cols.add(input);
        }
        // Fields still collected at the end form the last group.
        if (cols.size() > 0)
        {
            sections.add(createGroupSection(cols));
        }
	}

	private FormSection createImageSection(InputValidator field) throws ServiceException 
	{
		List<InputValidator> single = new ArrayList<InputValidator>();
		single.add(field);
		return new ImageRow(this, single);
	}

	private FormSection createGroupSection(List<InputValidator> cols) throws ServiceException 
	{
        return new ControlGroupLayout(this, cols);
	}
	
	/**
	 * Each section adds its divider above, content and divider below in that order, and any that
	 * are null are skipped. Dividers are null when the hide-row-dividers parameter is "1".
	 */
	private View buildLayout() 
	{
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);

		for (FormSection section : sections)
 		{
			if (section.getDividerAbove() != null)
				layout.addView(section.getDividerAbove(), 
					new LinearLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));						
			
			if (section.getContentView() != null)
				layout.addView(section.getContentView(), 
			    	new LinearLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));			

			if (section.getDividerBelow() != null)
				layout.addView(section.getDividerBelow(),
					new LinearLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			
 		}
               
		return layout;
	}	
	
	public final FormInputController getForm()
	{
		return model;
	}
	
	/**
	 * Returns the first match in section order, or null when no section has a row with that name.
	 */
	public InputControl findRow(String fieldName)
	{
		for (FormSection section : sections)
		{
			InputControl row = section.findRow(fieldName);
			if (row != null)
				return row;
		}
		
		return null;
	}

	public void onSectionChanged(FormSection formSection) 
	{
		// Any row change re-runs expression evaluation over the whole form, not only the changed
		// section.
		getForm().getForm().evaluate();
	}

	public final Context getContext() 
	{
		return getForm().getContext();
	}

	public List<InputControl> findRowsByType(String rowType) 
	{
		List<InputControl> found = new ArrayList<InputControl>();
		for (FormSection section : sections)
		{
			found.addAll(section.findRowsByType(rowType));
		}
		return found;
	}

	public final View getView() 
	{
		return layoutView;
	}

	/**
	 * Releases the rows and drops each section's views, but layoutView stays referenced here.
	 */
	public void clearViews() 
	{
		for (FormSection section : sections)
		{
			section.clearViews();
		}
	}

	/**
	 * Stops at the first section that takes focus and returns false when none does.
	 */
	public boolean focusFirstField() 
	{
		for (FormSection section : sections)
		{
			if (section.focusFirstField())
				return true;
		}
		
		return false;
	}

	public boolean focusFirstInvalid() 
	{
		for (FormSection section : sections)
		{
			if (section.focusFirstInvalid())
				return true;
		}
		
		return false;
	}
}
