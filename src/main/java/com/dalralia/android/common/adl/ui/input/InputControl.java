/*
 * Base for one form input: it pairs an InputValidator with the views that display it. Those are a
 * field view built by the subclass, plus optional prefix label and suffix hint text views. The
 * constructor registers a ControlListener on the validator, so each validator change updates
 * visibility and colors here and notifies the owning group. release removes that registration and
 * drops the views. Dialogs and activity starts go through the group's model, acting as
 * FormInputController, with this control passed along. Subclasses supply createView and may
 * override onActivityResult, isFullWidth and isSeparated.
 */
package com.dalralia.android.common.adl.ui.input;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.dalralia.android.common.util.ServiceException;

public abstract class InputControl {
  private FormSection group;
  private InputValidator validator;
  private ValidationListener listener;
  private View view;
  private TextView labelView;
  private TextView hintView;

  public InputControl(FormSection group, InputValidator validator) throws ServiceException {
    this.group = group;
    this.validator = validator;
    // The listener is registered before createView runs, so value changes made while the subclass
    // builds its view are already reported.
    listener = new ControlListener(this);
    this.validator.addListener(listener);
    view = createView();
    String label = this.validator.getAttributes().getPrefix();
    // Prefix and suffix views exist only for non-empty attribute text; otherwise their getters
    // return null and the group layout skips them.
    if (label != null && !label.equals("")) {
      labelView = new TextView(this.group.getModel().getContext());
      labelView.setText(label);
    }
    String hint = this.validator.getAttributes().getSuffix();
    if (hint != null && !hint.equals("")) {
      hintView = new TextView(this.group.getModel().getContext());
      hintView.setText(hint);
    }
    applyColors();
  }

  private static Dialog createHelpDialog(Context ctx) {
    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
    builder.setTitle("Help");
    // The title and message are placeholders; updateDialog replaces them with the validator's
    // label and help text when onDialogPrepared runs.
    builder.setMessage("...");
    builder.setIcon(android.R.drawable.ic_dialog_info);
    builder.setPositiveButton("Ok", new DismissClickListener());
    return builder.create();
  }

  private void updateDialog(Dialog dialog) {
    AlertDialog alert = (AlertDialog) dialog;
    alert.setTitle(getValidator().getAttributes().getLabel());
    alert.setMessage(getValidator().getAttributes().getHelp());
  }

  private void applyColors() {
    // Disabled inputs use disabled-color and others use text-color; only the label and hint views
    // are recolored, never the field view.
    int color = validator.isDisabled() ?
        getGroup().getModel().resolveInt("disabled-color", Color.GRAY) :
          getGroup().getModel().resolveInt("text-color", Color.BLACK);
    // 0xDEADBEEF means: leave the color unchanged
    if (color == 0xDEADBEEF)
      return;
    if (labelView != null)
      labelView.setTextColor(color);
    if (hintView != null)
      hintView.setTextColor(color);
  }

  protected abstract View createView() throws ServiceException;

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Do nothing by default.  Override in subclasses as needed.
  }

  public Dialog createDialog(int id) {
    Dialog dialog = null;
    // Any id other than the help dialog's yields null.
    switch (id) {
      case 1684878853: // help dialog
        dialog = createHelpDialog(getContext());
        break;
    }
    return dialog;
  }

  public void onDialogPrepared(int dialogId, Dialog dialog) {
    switch (dialogId) {
      case 1684878853: // help dialog
        updateDialog(dialog);
        break;
    }
  }

  public void startActivityForResult(Intent i, int requestCode) {
    getController().startActivityFor(i, requestCode, this);
  }

  public void showDialog(int dialogId) {
    getController().showDialogFor(dialogId, this);
  }

  /**
   * A hidden validator collapses all three views with GONE. ControlListener calls this on every
   * validator change. Colors are reapplied here because the disabled flag may have changed too.
   */
  protected void updateVisibility() {
    if (labelView != null)
      labelView.setVisibility(validator.isHidden() ? View.GONE : View.VISIBLE);
    if (view != null)
      view.setVisibility(validator.isHidden() ? View.GONE : View.VISIBLE);
    if (hintView != null)
      hintView.setVisibility(validator.isHidden() ? View.GONE : View.VISIBLE);
    applyColors();
  }

  public boolean isFullWidth() {
    return false;
  }

  public boolean isSeparated() {
    return false;
  }

  public final FormSection getGroup() {
    return group;
  }

  public final FormInputController getController() {
    return getGroup().getModel();
  }

  public final Context getContext() {
    return getController().getContext();
  }

  public final InputValidator getValidator() {
    return validator;
  }

  public final TextView getLabelView() {
    return labelView;
  }

  public final View getFieldView() {
    return view;
  }

  public final TextView getHintView() {
    return hintView;
  }

  /**
   * After release the validator no longer notifies this control, and the label, field and hint
   * getters return null.
   */
  public void release() {
    validator.removeListener(listener);
    labelView = null;
    view = null;
    hintView = null;
  }

  public boolean focusField() {
    // Focus is requested only for an editable validator with an existing, focusable view;
    // otherwise this returns false without touching focus.
    return validator.isEditable() && view != null && view.isFocusable() ?
        view.requestFocus() : false;
  }

  public boolean focusIfInvalid() {
    return validator.isValid() ? false : focusField();
  }
}
