package com.dalralia.android.common.adl.ui.input;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.view.ViewGroup;

import com.dalralia.android.common.adl.Form;
import com.dalralia.android.common.adl.Section;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.PrefsStore;
import com.dalralia.android.common.adl.ui.UiHelper;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;
import com.dalralia.android.common.adl.ui.activity.BaseListActivity;
import com.dalralia.android.common.adl.ui.activity.BaseTabActivity;
import com.dalralia.android.common.ui.imageloader.ImageLoader;
import com.dalralia.android.common.util.ServiceException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Business logic to show a form as a set of section views. Manages the form
 * widgets and the saving and restoring of the in-memory model.
 */
public class FormInputController {
  private Activity activity;
  private InputForm form;
  private List<FormLayout> sections;
  private String pendingInputName;
  private boolean hasHelp;
  private String readFunctionName;
  private String readFunctionData;
  private String submitValue;

  /**
   * Ctor.
   * @param activity Parent activity whose lifecycle owns this controller.
   * @param form The form to control.
   */
  public FormInputController(Activity activity, Form form) throws ServiceException {
    this.activity = activity;
    
    // The wrapped form is evaluated before rows are read, so the scan below and the section
    // layouts see evaluated rows.
    this.form = new InputForm(form);
    this.form.evaluate();
    
    // One pass records whether any row has non-empty help text and the name of a submit row; with
    // several submit rows the last one wins.
    for (InputValidator input : this.form.getRows()) {
      String value = input.getAttributes().getHelp();
      if (value != null && !value.equals("")) {
        hasHelp = true;
      }
      String type = input.getAttributes().getType();
      // getType() must not be null here, or construction throws.
      if (type.equalsIgnoreCase("submit")) {
        submitValue = input.getAttributes().getName();
      }
    }
    
    // The first layout always holds the top-level fields, followed by one layout per section in
    // form order; findItem searches in this order.
    sections = new ArrayList<FormLayout>();
    sections.add(new FormLayout(this, this.form.getForm().getFields()));
    for (Section section : this.form.getForm().getSections()) {
      sections.add(new FormLayout(this, section));
    }
  }

  /**
   * Resolve a color from the form parameters.
   * @param name The name of the parameter.
   * @param defaultValue The default value.
   * @return The resolved color, or the default value.
   */
  public int resolveInt(String name, int defaultValue) {
    // An empty or unparseable parameter leaves the default; parse failures are swallowed, not
    // reported.
    String colorString = getForm().getForm().getParam(name);
    if (colorString != null && !colorString.equals("")) {
      try {
        defaultValue = AdlApplication.parseColor(colorString);
      }
      catch (ServiceException e) {
        // Use default value if we cannot parse
      }
    }
    return defaultValue;
  }

  /**
   * Creates the dialog to handle the form for the given id.
   * @param id The id of the dialog resource to create.
   * @return The dialog.
   */
  public Dialog createDialog(int id) {
    Dialog result = null;
    // Only the input named by pendingInputName can build the dialog; with none pending this
    // returns null.
    if (pendingInputName != null) {
      // findItem returns null for an unknown name, so a stale pending name would throw here.
      InputControl control = findItem(pendingInputName);
      result = control.createDialog(id);
    }
    return result;
  }

  /**
   * Our parent activity.
   * 
   * @return The activity.
   */
  public Context getContext() {
    return activity;
  }

  /**
   * Styles a text for presentation to the user.
   * 
   * @param text The raw text.
   * @return The styled text.
   */
  public Spanned styleText(Spanned text) {
    return UiHelper.linkifyUrls(activity, text);
  }

  /**
   * Returns the first row with this name across sections in order, or null when no section has it.
   */
  public InputControl findItem(String name) {
    InputControl result = null;
    for (FormLayout section : sections) {
      result = section.findRow(name);
      if (result != null) {
        break;
      }
    }
    return result;
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The pending name is cleared only after the result is delivered, so a later result with no
    // pending input is ignored.
    if (pendingInputName != null) {
      InputControl control = findItem(pendingInputName);
      control.onActivityResult(requestCode, resultCode, data);
      pendingInputName = null;
    }
  }

  public void onPrepareDialog(int id, Dialog dialog) {
    if (pendingInputName != null) {
      InputControl control = findItem(pendingInputName);
      control.onDialogPrepared(id, dialog);
    }
  }

  /**
   * The name is recorded before showing the dialog because createDialog and onPrepareDialog look
   * the control up by it.
   */
  public void showDialogFor(int dialogType, InputControl inputControl) {
    pendingInputName = inputControl.getValidator().getAttributes().getName();
    activity.showDialog(dialogType);
  }

  /**
   * Records the requesting input so onActivityResult can route the result back to it, even after
   * saveState and restoreState.
   */
  public void startActivityFor(Intent intent, int requestCode, InputControl control) {
    pendingInputName = control.getValidator().getAttributes().getName();
    activity.startActivityForResult(intent, requestCode);
  }

  /**
   * Keys here must match restoreState; values are keyed by input name, so inputs sharing a name
   * overwrite each other.
   */
  public void saveState(Bundle state) {
    // Save the name of the input that owns the pending dialog or activity.
    state.putString("FormViewController.dialogInputControllerName", pendingInputName);

    // Save each field's value keyed by its name.
    for (InputValidator input : form.getRows()) {
      String value = input.getValue();
      state.putString("input." + input.getAttributes().getName(), value);
    }
  }

  public void addSectionViews(ViewGroup container) {
    // Now add all the section views.
    for (FormLayout section : sections) {
      ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      container.addView(section.getView(), layout);
    }
  }

  /**
   * Only URLs starting with "http:" or "https" are opened; any other non-empty URL shows the
   * dialog for this input instead. An empty URL does nothing.
   */
  public void handleAction(InputControl inputControl) {
    String action = inputControl.getValidator().getAttributes().getHelp();
    if (action != null && !action.equals("")) {
      if (action.startsWith("http:") || action.startsWith("https")) {
        AdlApplication.getInstance().getActivityRouter()
            .openUrl(activity, action, inputControl.getValidator().getAttributes().getLabel());
      }
      else {
        showDialogFor(1684878853, inputControl);
      }
    }
  }

  public void setReadFunction(String readFunctionName, String readFunctionData) {
    this.readFunctionName = readFunctionName;
    this.readFunctionData = readFunctionData;
  }

  public ImageLoader getImageLoader() {
    ImageLoader imageLoader;

    // Only these three activity types supply a loader; any other activity throws.
    if (activity instanceof BaseActivity) {
      imageLoader = ((BaseActivity) activity).getImageLoader();
    }
    else if (activity instanceof BaseListActivity) {
      imageLoader = ((BaseListActivity) activity).getImageLoader();
    }
    else if (activity instanceof BaseTabActivity) {
      imageLoader = ((BaseTabActivity) activity).getImageLoader();
    }
    else {
      throw new IllegalStateException("Cannot get image loader for activity.");
    }
    return imageLoader;
  }

  public List<InputControl> findItems(String inputType) {
    List<InputControl> result = new ArrayList<InputControl>();
    for (FormLayout section : sections) {
      result.addAll(section.findRowsByType(inputType));
    }
    return result;
  }

  public void restoreState(Bundle state) {
    // Restores the pending input so a result or dialog arriving after recreation reaches the right
    // control.
    pendingInputName = state.getString("FormViewController.dialogInputControllerName");

    // Now restore our form inputs.
    for (InputValidator input : form.getRows()) {
      String previousValue = state.getString("input." + input.getAttributes().getName());
      // Inputs with no saved entry keep their current value.
      if (previousValue != null) {
        input.setValue(previousValue);
      }
    }
  }

  public InputForm getForm() {
    return form;
  }

  /**
   * Load the saved form input values.
   * 
   * @param formName Prefix of the user data keys.
   */
  public void loadSavedValues(String formName) {
    PrefsStore pref = AdlApplication.getInstance().getProfile();
    // The user data map is read by formName prefix plus input name, e.g. "profile" and "email"
    // give "profileemail".
    Map<String, String> userData = AdlApplication.getInstance().getUserDataOrNull().getProperties();

    // Load the form values.
    for (InputValidator input : form.getRows()) {
      String value;

      // Preferences override user data
      value = pref.getString(input.getAttributes().getName(), null);
      if (value == null) {
        value = userData.get(formName + input.getAttributes().getName());
      }
      if (value != null) {
        input.setValue(value);
      }
    }

  }
  
  public String getSubmitValue() {
    return submitValue;
  }
  
  public void clearViews() {
    for (FormLayout section : sections) {
      section.clearViews();
    }
  }

  /**
   * Saves the filled in form values to the user data store.
   * @return True if the user values changed, false if they remained the same.
   */
  public boolean saveValues() {
    PrefsStore pref = AdlApplication.getInstance().getProfile();
    boolean changed = false;

    // Now copy any form data.
    for (InputValidator input : form.getRows()) {
      // An input with no stored preference is compared against its default, so an unchanged
      // default is not written.
      String previousValue = pref.getString(input.getAttributes().getName(), input.getAttributes().getValue());
      if (previousValue == null || !previousValue.equals(input.getValue())) {
        pref.putString(input.getAttributes().getName(), input.getValue());
        changed = true;
      }
    }
    return changed;
  }

  /**
   * @return True if any input of the form has help text.
   */
  public boolean hasHelp() {
    return hasHelp;
  }
  
  /**
   * @return True if the form can be submitted.
   */
  public boolean canSubmit() {
    return true;
  }
  
  /** @return The name of the function that reads a field's pick list. */
  public String getReadFunctionName() {
    return readFunctionName;
  }
  
  /**
   * @return The data that function reads with.
   */
  public String getReadFunctionData() {
    return readFunctionData;
  }
  
  /**
   * @return True if a field took focus.
   */
  public boolean focusFirstError() {
    // The first invalid field across all sections takes focus, or else the first editable one.
    for (FormLayout section : sections) {
      if (section.focusFirstInvalid()) {
        return true;
      }
    }
    for (FormLayout section : sections) { 
      if (section.focusFirstField()) {
        return true;
      }
    }
    return false;
  }
}
