/*
 * Lays out one group of form inputs and keeps its shared decorations in step with the rows'
 * validators. Each InputControl contributes up to three views (label, field, hint), which go into
 * one container. The group also has a label, an error line, a required marker and a help button.
 * The constructor finds these views in the inflated content, adds the row views and runs the four
 * update methods once. onRowChanged runs them again whenever a row reports a change. Form
 * parameters decide whether labels get their own line and whether required rows are flagged.
 */
package com.dalralia.android.common.adl.ui.input;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.adl.Form;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.util.ServiceException;

import java.util.List;

public class ControlGroupLayout extends FormSection {
  private TextView labelView;
  private LinearLayout fieldContents;
  private TextView errorView;
  private Button helpButton;
  /**
   * Optional marker view; when the inflated layout has none, updateLabel appends a colored
   * asterisk to the label text instead.
   */
  private TextView requiredFlag;

  public ControlGroupLayout(FormLayout group, List<InputValidator> rows) throws ServiceException {
    super(group, rows);
    labelView = (TextView) getContentView().findViewById(ViewIds.label);
    fieldContents = (LinearLayout) getContentView().findViewById(ViewIds.fieldContents);
    errorView = (TextView) getContentView().findViewById(ViewIds.error);
    helpButton = (Button) getContentView().findViewById(ViewIds.helpButton);
    requiredFlag = (TextView) getContentView().findViewById(ViewIds.reqFlag);
    // Views are added row after row in label, field, hint order, and any view a row left null is
    // skipped.
    for (InputControl row : getRows()) {
      if (row.getLabelView() != null) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fieldContents.addView(row.getLabelView(), params);
      }
      if (row.getFieldView() != null) {
        // A full-width field gets zero width with weight 1, so it takes the space left after its
        // wrap-content siblings.
        LinearLayout.LayoutParams params =
          row.isFullWidth() ?
              new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f) :
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fieldContents.addView(row.getFieldView(), params);
      }
      if (row.getHintView() != null) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fieldContents.addView(row.getHintView(), params);
      }
    }
    helpButton.setOnClickListener(new HelpClickListener(this));
    updateLabel();
    updateError();
    updateRequiredFlag();
    updateHelpButton();
  }

  private void updateLabel() {
    // The group label is hidden when every row is separated.
    labelView.setVisibility(allSeparated() ?
        View.GONE : View.VISIBLE);
    SpannableStringBuilder sb = new SpannableStringBuilder();
    // The group label text comes from the first row only; a group with no rows gets an empty
    // label.
    sb.append(getRows().size() > 0 ?
        getRows().get(0).getValidator().getAttributes().getLabel() : "");
    Form form = getModel().getForm().getForm();
    String hideRequiredFlag = form.getParam("hide-required-flag");
    // Flagging stays on unless the form parameter is exactly "1"; null or any other text keeps it.
    boolean useFlag = (hideRequiredFlag == null || !hideRequiredFlag.equals("1"));
    // The asterisk goes into the label only when there is no separate flag view, some row is
    // required and the group is not read-only; the span colors just the two appended characters.
    if (requiredFlag == null && hasRequiredRow() && !isReadOnly() && useFlag) {
      int color = getModel().resolveInt("error-color", Color.RED);
      int start = sb.length();
      sb.append(" *");
      int end = sb.length();
      sb.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    labelView.setText(sb);
    // Read-only takes precedence over invalid, which takes precedence over the normal label color;
    // for example, an invalid row in a read-only group is still drawn in disabled-color.
    int color = isReadOnly() ? getModel().resolveInt("disabled-color", Color.GRAY) :
      (hasInvalidRow() ?
          getModel().resolveInt("error-color", Color.RED) :
          getModel().resolveInt("label-color", 0xff4e8abe));
    // 0xDEADBEEF means: no color configured
    if (color == 0xDEADBEEF)
      color = getModel().resolveInt("text-color", Color.BLACK);
    // If text-color also resolves to the sentinel, the label keeps whatever color it already had.
    if (color != 0xDEADBEEF)
      labelView.setTextColor(color);
    // hasHelpText is true only when the form can submit, which is exactly the case in which
    // updateHelpButton removes the button, so a label tap then opens the help.
    if (hasHelpText()) {
      labelView.setOnClickListener(new GroupLabelClickListener(this));
    }
  }

  private void updateError() {
    // Update the error label.
    boolean none = true;
    String message = "";
    int color = getModel().resolveInt("error-color", Color.RED);
    errorView.setTextColor(color);
    // Only rows that are both invalid and editable count; hidden or disabled rows with leftover
    // errors are ignored.
    for (InputControl row : getRows()) {
      if (!row.getValidator().isValid() && row.getValidator().isEditable()) {
        String s = row.getValidator().getError();
        if (s != null && !s.equals("")) {
          none = false;
          // Messages are joined with CRLF; errors "A" and "B" give "A\r\nB".
          if (message.length() > 0)
            message += "\r\n";
          message += row.getValidator().getError();
        }
        else
          none = false;
      }
    }
    // The error view is shown whenever some counted row is invalid, even when every message is
    // empty.
    if (none) {
      errorView.setText("");
      errorView.setVisibility(View.GONE);
    }
    else {
      errorView.setText(message);
      errorView.setVisibility(View.VISIBLE);
    }
  }

  private void updateRequiredFlag() {
    // update the "Required value missing" flag
    if (requiredFlag != null) {
      int color = getModel().resolveInt("error-color", Color.RED);
      requiredFlag.setTextColor(color);
      Form form = getModel().getForm().getForm();
      String hideRequiredFlag = form.getParam("hide-required-flag");
      boolean useFlag = (hideRequiredFlag == null || !hideRequiredFlag.equals("1"));
      if (!(hasRequiredRow() && !isReadOnly() && useFlag)) {
        // INVISIBLE rather than GONE keeps the flag's space, so the rest of the row does not move
        // when the flag toggles.
        requiredFlag.setVisibility(View.INVISIBLE);
      }
      else {
        requiredFlag.setVisibility(View.VISIBLE);
      }
    }
  }

  private void updateHelpButton() {
    helpButton.setText("?");
    // With no help text, or when the form can submit, the button is removed entirely.
    if (!getModel().hasHelp() || getModel().canSubmit())
      helpButton.setVisibility(View.GONE);
    else {
      boolean enabled = false;
      boolean visible = false;
      // The button becomes visible if any non-hidden row has help text, and enabled only if at
      // least one of those rows is also not disabled.
      for (InputControl row : getRows()) {
        if (row.getValidator().isHidden())
          continue;
        String s = row.getValidator().getAttributes().getHelp();
        if (s != null && !s.equals("")) {
          visible = true;
          if (!row.getValidator().isDisabled())
            enabled = true;
        }
      }
      // With no such row the button turns INVISIBLE and still holds its space, unlike the GONE
      // case above.
      if (visible) {
        helpButton.setVisibility(View.VISIBLE);
        helpButton.setEnabled(enabled);
      }
      else
        helpButton.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Passes every visible, enabled row that has help text to the controller's handleAction, so a
   * group with several such rows triggers one action per row.
   */
  final void showHelp() {
    for (InputControl row : getRows()) {
      if (!row.getValidator().isHidden()) {
        String message = row.getValidator().getAttributes().getHelp();
        if (message != null && !message.equals("") && !row.getValidator().isDisabled())
          getModel().handleAction(row);
      }
    }
  }

  private boolean hasHelpText() {
    if (!getModel().canSubmit()) return false;
    for (InputControl row : getRows()) {
      if (row.getValidator().isHidden() || row.getValidator().isDisabled())
        continue;
      String s = row.getValidator().getAttributes().getHelp();
      if (s != null && !s.equals(""))
        return true;
    }
    return false;
  }

  @Override
  public void onRowChanged(InputControl row) {
    super.onRowChanged(row);
    // labelView is null after clearViews, so a change arriving later only reaches the superclass.
    if (labelView != null) {
      updateLabel();
      updateError();
      updateRequiredFlag();
      updateHelpButton();
    }
  }

  @Override
  public void clearViews() {
    super.clearViews();
    labelView = null;
    fieldContents = null;
    errorView = null;
    helpButton = null;
    requiredFlag = null;
  }

  @Override
  protected View createContent() {
    Form form = getModel().getForm().getForm();
    String labelOnOwnLine = form.getParam("label-on-own-line");
    // Only the exact value "1" forces labels onto their own line.
    boolean useOwnLine = (labelOnOwnLine != null && labelOnOwnLine.equals("1"));
    // Two columns are used only when labels are not forced onto their own line and some row is not
    // separated.
    return ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
        (!useOwnLine && !allSeparated()) ?
        LayoutResourceIds.input_base_two_cols :
        LayoutResourceIds.input_base_one_col, null);
  }
}
