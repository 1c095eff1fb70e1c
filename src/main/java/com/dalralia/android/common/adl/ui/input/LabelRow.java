/*
 * Form row that shows the first row's label as an info line, a header or a section header. The
 * type picks the layout inflated in createContent, whether dividers appear and the text color.
 * Help is reached through a "?" button or by tapping the label, and both paths end in performHelp,
 * which passes the row to the controller's handleAction. The label and help button ids must exist
 * in every layout createContent inflates, because the constructor uses them without null checks.
 */
package com.dalralia.android.common.adl.ui.input;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.util.ServiceException;

import java.util.List;

public class LabelRow extends FormSection {
  private TextView labelView;
  private Button helpButton;

  public LabelRow(FormLayout layout, List<InputValidator> validators) throws ServiceException {
    super(layout, validators);
    labelView = (TextView) getContentView().findViewById(ViewIds.label);
    helpButton = (Button) getContentView().findViewById(ViewIds.helpButton);
    helpButton.setOnClickListener(new HelpButtonListener(this));
    updateLabel();
    updateHelpButton();
  }

  private void updateLabel() {
    InputControl row = getRows().get(0);
    InputValidator validator = row.getValidator();

    // Set some attributes
    labelView.setText(validator.getAttributes().getLabel());
    String labelType = validator.getAttributes().getType();

    // resolveInt reads colors from form parameters and falls back to the given default when a
    // parameter is missing or can't be parsed. A disabled row takes priority over the type.
    int color;
    if (validator.isDisabled()) {
      color = getModel().resolveInt("disabled-color", Color.GRAY);
    }
    else if (labelType.equalsIgnoreCase("sectionheader")) {
      color = Color.WHITE;
    }
    else if (labelType.equalsIgnoreCase("header1")) {
      color = getModel().resolveInt("header1-color", Color.WHITE);
    }
    else if (labelType.equalsIgnoreCase("header2")) {
      color = getModel().resolveInt("header2-color", Color.BLACK);
    }
    else {
      // default is an info type; 0xDEADBEEF marks an unset color
      color = getModel().resolveInt("info-color", 0xDEADBEEF);
    }
    // The fallback runs only while the color still equals the marker. For example, an info row
    // with no info-color parameter moves on to label-color, whose default 0xFF4E8ABE is not the
    // marker, so text-color is read only if the label-color parameter itself resolves to the
    // marker.
    if (color == 0xDEADBEEF) {
      color = getModel().resolveInt("label-color", 0xFF4E8ABE);
    }

    if (color == 0xDEADBEEF) {
      color = getModel().resolveInt("text-color", Color.BLACK);
    }
    // If the marker survives, the layout's own text color is kept.
    if (color != 0xDEADBEEF) {
      labelView.setTextColor(color);
    }

    int alignment;
    // Align codes 1, 2 and 3 map to left, center and right; any other code falls back to left.
    switch (validator.getAttributes().getAlign()) {
    case 1:
      alignment = Gravity.LEFT;
      break;
    case 2:
      alignment = Gravity.CENTER;
      break;
    case 3:
      alignment = Gravity.RIGHT;
      break;
    default:
      alignment = Gravity.LEFT;
      break;
    }

    labelView.setGravity(alignment);

    // A label listener is added only when the form can submit and the row is non-hidden, enabled
    // and has help text.
    if (isLabelClickable()) {
      labelView.setOnClickListener(new LabelClickListener(this));
    }
  }

  private void updateHelpButton() {
    helpButton.setText("?");

    // Add on help button if necessary.
    if (!getModel().hasHelp() || getModel().canSubmit()) {
      helpButton.setVisibility(View.GONE);
    }
    else {
      InputControl row = getRows().get(0);
      InputValidator validator = row.getValidator();
      boolean hasHelp;
      boolean isHelpEnabled;
      if (validator.isHidden()) {
        hasHelp = false;
        isHelpEnabled = false;
      }
      else {
        hasHelp = true;
        String url = validator.getAttributes().getHelp();
        if (url == null || url.equals("")) {
          hasHelp = false;
        }
        isHelpEnabled = !validator.isDisabled();
      }
      if (hasHelp) {
        helpButton.setVisibility(View.VISIBLE);
        helpButton.setEnabled(isHelpEnabled);
      }
      else {
        helpButton.setVisibility(View.INVISIBLE);
      }
    }
  }

  final void performHelp() {
    // Help button was pressed
    InputControl row = getRows().get(0);
    InputValidator validator = row.getValidator();
    // The hidden, help-text and disabled checks are repeated here because both the button and the
    // label route through this method.
    if (!validator.isHidden()) {
      String url = validator.getAttributes().getHelp();
      if (url != null && !url.equals("") && !validator.isDisabled()) {
        getModel().handleAction(getRows().get(0));
      }
    }
  }

  private boolean isLabelClickable() {
    if (getModel().canSubmit()) {
      InputControl row = getRows().get(0);
      InputValidator validator = row.getValidator();
      if (!validator.isHidden()) {
        String url = validator.getAttributes().getHelp();
        if (url != null && !url.equals("") && !validator.isDisabled()) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public void onRowChanged(InputControl newRow) {
    super.onRowChanged(newRow);
  }

  @Override
  protected View createContent() {
    InputControl row = getRows().get(0);
    InputValidator validator = row.getValidator();

    String labelType = validator.getAttributes().getType();
    int layoutRes;
    if (labelType.equalsIgnoreCase("header1")) {
      layoutRes = LayoutResourceIds.input_header1;
    }
    else if (labelType.equalsIgnoreCase("header2")) {
      layoutRes = LayoutResourceIds.input_header2;
    }
    else if (labelType.equalsIgnoreCase("sectionheader")) {
      layoutRes = LayoutResourceIds.input_sectionheader;
    }
    else {
      layoutRes = LayoutResourceIds.input_info;
    }

    // Inflate a different layout for a different label type.
    LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    return layoutInflater.inflate(layoutRes, null);
  }

  @Override
  protected View createTopDivider() {
    InputControl row = getRows().get(0);
    InputValidator validator = row.getValidator();

    // Section headers and header1 rows get no top or bottom divider; every other type uses the
    // base class divider.
    if (!(validator.getAttributes().getType().equalsIgnoreCase("sectionheader") || validator
        .getAttributes().getType().equalsIgnoreCase("header1"))) {
      return super.createTopDivider();
    }
    else {
      return null;
    }
  }

  @Override
  protected View createBottomDivider() {
    InputControl row = getRows().get(0);
    InputValidator validator = row.getValidator();

    if (!(validator.getAttributes().getType().equalsIgnoreCase("sectionheader") || validator
        .getAttributes().getType().equalsIgnoreCase("header1"))) {
      return super.createBottomDivider();
    }
    else {
      return null;
    }
  }
}
