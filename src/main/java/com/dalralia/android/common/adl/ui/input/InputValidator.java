/*
 * Holds one form field's current value and its hidden, disabled, valid and error state, derived
 * from the field's attributes. Attributes that start with "=" are parsed as expressions and
 * recomputed by evaluate against a VariableResolver; other attribute text is taken literally.
 * validate clears the error, then applies the required rule, the length rules and a check chosen
 * by field type, recording any failure through setError. State changes that differ from the old
 * state are pushed to the registered ValidationListeners, such as an InputControl's
 * ControlListener.
 */
package com.dalralia.android.common.adl.ui.input;

import com.dalralia.android.common.adl.FormField;
import com.dalralia.android.common.util.ServiceException;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class InputValidator {
  private final Pattern emailPattern = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
      "\\@" +
      "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
      "(" +
      "\\." +
      "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
      ")+");

  private FormField attributes;
  /**
   * Current text of the field; it starts empty and can become null through setValue.
   */
  private String value;
  /**
   * Parsed expressions for attributes written as "=..."; each is null when its attribute is
   * literal or failed to parse.
   */
  private FormExpr valueExpr;
  private FormExpr hiddenExpr;
  private FormExpr disabledExpr;
  private boolean hidden;
  private boolean disabled;
  private boolean valid;
  private String error;

  private List<ValidationListener> listeners = new ArrayList<ValidationListener>();

  public InputValidator(FormField attributes) {
    this.attributes = attributes;

    value = "";
    // A field of type hidden is always hidden, whatever its hidden attribute says.
    hidden = attributes.getType().equalsIgnoreCase("hidden");
    disabled = false;
    valid = true;
    error = "";
    if (attributes.getValue() != null) {
      // For "=expr" the text after "=" is parsed and value stays empty until evaluate runs; a
      // parse failure marks the validator invalid with the parser's message.
      if (attributes.getValue().startsWith("=")) {
        FormExprParser parser = new FormExprParser();
        try {
          valueExpr = parser.parse(attributes.getValue().substring(1));
        }
        catch (ParseException ex) {
          setError("Syntax error in value attribute: " + ex.getMessage());
        }
      }
      else
        value = attributes.getValue();
    }
    // Literal hidden or disabled text counts as true unless it is null, empty or "0", so "1" and
    // "yes" both hide the field.
    if (attributes.getType().equalsIgnoreCase("hidden"))
      hidden = true;
    else if (attributes.getHidden() != null && attributes.getHidden().startsWith("=")) {
      FormExprParser parser = new FormExprParser();
      try {
        hiddenExpr = parser.parse(attributes.getHidden().substring(1));
      }
      catch (ParseException ex) {
        setError("Syntax error in hidden attribute: " + ex.getMessage());
      }
    }
    else hidden = attributes.getHidden() != null && !attributes.getHidden().equals("") && !attributes.getHidden().equals("0");
    if (attributes.getDisabled() != null && attributes.getDisabled().startsWith("=")) {
      FormExprParser parser = new FormExprParser();
      try {
        disabledExpr = parser.parse(attributes.getDisabled().substring(1));
      }
      catch (ParseException ex) {
        setError("Syntax error in disabled attribute: " + ex.getMessage());
      }
    }
    else disabled = attributes.getDisabled() != null && !attributes.getDisabled().equals("") && !attributes.getDisabled().equals("0");

    listeners = new ArrayList<ValidationListener>();
  }

  /**
   * Parses the value and the optional min and max with the field's format. hasDate and hasTime
   * select both the parser mode and the MEDIUM style used to print limits in error messages.
   */
  private void validateDate(boolean hasDate, boolean hasTime) {
    long value;
    try {
      value = DateConverter.parseDate(getValue(), attributes.getFormat(), hasDate, hasTime);
    } catch (ServiceException e) {
      setError("Value is not in a proper date format.");
      return;
    }
    final DateFormat format = (hasDate && hasTime) ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM) :
      (hasDate ? DateFormat.getDateInstance(DateFormat.MEDIUM) : DateFormat.getTimeInstance(DateFormat.MEDIUM));
    if (attributes.getMin() != null && !attributes.getMin().equals("")) {
      long min;
      try {
        min = DateConverter.parseDate(attributes.getMin(), attributes.getFormat(), hasDate, hasTime);
      } catch (ServiceException e) {
        setError("Internal Parser Error: Minimum value is not a valid date: " + attributes.getMin());
        return;
      }
      // The comparison is on the parsed long values, so a value equal to the limit passes.
      if (value < min) {
        setError("Value must be later than or equal to " + format.format(new Date(min)));
        return;
      }
    }
    if (attributes.getMax() != null && !attributes.getMax().equals("")) {
      long max;
      try {
        max = DateConverter.parseDate(attributes.getMax(), attributes.getFormat(), hasDate, hasTime);
        // A parsed maximum of 0 ends validation without comparing against it.
        if (max == 0)
          return;
      } catch (ServiceException e) {
        setError("Internal Parser Error: Maximum value is not a valid date: " + attributes.getMax());
        return;
      }
      if (value > max) {
        setError("Value must be earlier than or equal to " + format.format(new Date(max)));
        return;
      }
    }
  }

  private void notifyListeners() {
    // Listeners run in registration order on the calling thread.
    for (ValidationListener listener : listeners)
      listener.onValueChanged(this);
  }

  private void validateEmail() {
    // Blank values pass; only non-blank text must match the whole pattern.
    if (getValue() == null || getValue().trim().equals(""))
      return;
    if (!emailPattern.matcher(getValue()).matches()) {
      setError("Value must be a valid email address.");
      return;
    }
  }

  private void validateTel() {
    // Not much we can say here.
  }

  private void validateUrl() {
    if (getValue() == null || getValue().trim().equals(""))
      return;
    try {
      // Only URI syntax is checked, so relative text like "abc" passes while "a b" fails because
      // of the inner space.
      new URI(getValue().trim());
    } catch (URISyntaxException e1) {
      setError("Value is not a valid URL.");
    }
  }

  private void validateNumber() {
    // An empty value counts as 0 in the range checks, so a blank, non-required field with min "1"
    // fails with "Value must be at least 1".
    long lValue = 0;
    if (getValue() != null && !getValue().trim().equals("")) {
      try {
        // The untrimmed value is parsed, so surrounding spaces make it fail as not a number.
        // Whole numbers computed by a value expression arrive as Double.toString text such as "3.0".
        lValue = Long.parseLong(getValue().endsWith(".0") ? getValue().substring(0, getValue().length() - 2) : getValue());
      }
      catch (NumberFormatException ex) {
        setError("Value is not a number");
        return;
      }
    }
    if (attributes.getMin() != null && !attributes.getMin().equals("")) {
      long lMin = 0;
      try {
        // The limits must themselves be whole numbers; a min of "1.5" gives the internal parser
        // error.
        lMin = Long.parseLong(attributes.getMin());
      }
      catch (NumberFormatException ex) {
        setError("Internal Parser Error:  Minimum value is not a valid number: " + attributes.getMin());
        return;
      }
      if (lValue < lMin) {
        setError("Value must be at least " + lMin);
        return;
      }
    }
    if (attributes.getMax() != null && !attributes.getMax().equals("")) {
      long lMax = 0;
      try {
        lMax = Long.parseLong(attributes.getMax());
      }
      catch (NumberFormatException ex) {
        setError("Internal Parser Error: Maximum value is not a valid number: " + attributes.getMax());
        return;
      }
      if (lValue > lMax) {
        setError("Value must be at most " + lMax);
        return;
      }
    }
  }

  private void validateDecimal() {
    double dValue = 0.0;
    if (getValue() != null && !getValue().trim().equals("")) {
      try {
        // Unlike the whole-number check, Double.parseDouble ignores surrounding whitespace and
        // accepts forms such as "1e3".
        dValue = Double.parseDouble(getValue());
      }
      catch (NumberFormatException ex) {
        setError("Value is not a number");
        return;
      }
    }
    if (attributes.getMin() != null && !attributes.getMin().equals("")) {
      double dMin = 0;
      try {
        dMin = Double.parseDouble(attributes.getMin());
      }
      catch (NumberFormatException ex) {
        setError("Internal Parser Error: Minimum value is not a valid number: " + attributes.getMin());
        return;
      }
      if (dValue < dMin) {
        // Limits are shown in the message exactly as written in the attribute, not reformatted.
        setError("Value must be at least " + attributes.getMin());
        return;
      }
    }
    if (attributes.getMax() != null && !attributes.getMax().equals("")) {
      double dMax = 0;
      try {
        dMax = Double.parseDouble(attributes.getMax());
      }
      catch (NumberFormatException ex) {
        setError("Internal Parser Error: Maximum value is not a valid number: " + attributes.getMax());
        return;
      }
      if (dValue > dMax) {
        setError("Value must be at most " + attributes.getMax());
        return;
      }
    }
  }

  public FormField getAttributes() {
    return attributes;
  }

  public void addListener(ValidationListener listener) {
    boolean contains = false;
    // Identity comparison keeps the same listener object from being registered twice.
    for (ValidationListener vl : listeners)
      if (vl == listener) {
        contains = true;
        break;
      }
    if (!contains)
      listeners.add(listener);
  }

  public void setValue(String value) {
    // A null-aware inequality test: listeners fire only when the value really changes, including
    // changes to or from null.
    if ((value == null && this.value != null) || (value != null && (this.value == null || !value.equals(this.value)))) {
      this.value = value;
      notifyListeners();
    }
  }

  public void setValid(boolean valid) {
    setValid(valid, null);
  }

  public void setValid(boolean valid, String error) {
    // A change is either a flip of the valid flag or, while invalid, a different error text;
    // becoming valid always clears the error.
    boolean changed = (valid != this.valid);
    this.valid = valid;
    if (this.valid)
      this.error = "";
    else {
      // A null error is stored as the empty string.
      if (error == null)
        error = "";
      if (!this.error.equals(error))
        changed = true;
      this.error = (this.error == null) ? "" : error;
    }

    if (changed)
      notifyListeners();
  }

  /**
   * Recomputes the expression-driven value, hidden flag and disabled flag. Listeners are notified
   * once if anything changed, and the return value says whether it did.
   */
  public boolean evaluate(VariableResolver resolver) {
    boolean changed = false;

    // evaluate value if applicable
    if (valueExpr != null) {
      FormExpr result = valueExpr.evaluate(resolver);
      String newValue;
      switch (result.getType()) {
      case STRING:
        newValue = result.getText();
        break;
      case NUMBER:
        // Numbers become Double.toString text, so 3 becomes "3.0"; validateNumber strips that back
        // to "3".
        newValue = Double.toString(result.getNumber());
        break;
      case ERROR:
        newValue = result.getText();
        break;
      default:
        // Any other result type yields the literal "#VALUE!".
        newValue = "#VALUE!";
        break;
      }
      if (!newValue.equals(value)) {
        value = newValue;
        changed = true;
      }
    }

    // evaluate hidden flag if applicable
    if (!attributes.getType().equalsIgnoreCase("hidden")) {
      // This block is skipped for type hidden, which stays hidden; an ERROR result leaves the
      // current flag unchanged.
      if (hiddenExpr != null) {
        FormExpr result = hiddenExpr.evaluate(resolver);
        if (result.getType() != FormExprType.ERROR) {
          boolean newHidden = result.isTruthy();
          if (newHidden != hidden) {
            hidden = newHidden;
            changed = true;
          }
        }
      }

      // evaluate disabled flag if applicable
      if (disabledExpr != null) {
        FormExpr result = disabledExpr.evaluate(resolver);
        if (result.getType() != FormExprType.ERROR) {
          boolean newDisabled = result.isTruthy();
          if (newDisabled != disabled) {
            disabled = newDisabled;
            changed = true;
          }
        }
      }
    }

    if (changed)
      notifyListeners();
    return changed;
  }

  public String getValue() {
    return value;
  }

  public void removeListener(ValidationListener listener) {
    // Removes every entry identical to the listener, not only the first.
    for (Iterator<ValidationListener> i = listeners.iterator(); i.hasNext();){
      ValidationListener vl = i.next();
      if (vl == listener)
        i.remove();
    }
  }

  public void setError(String message) {
    setValid(false, message);
  }

  public boolean isHidden() {
    return hidden;
  }

  public boolean isDisabled() {
    return disabled;
  }

  public boolean isValid() {
    return valid;
  }

  public void clearError() {
    setValid(true);
  }

  public String getError() {
    return error;
  }

  public boolean isEditable() {
    // Editable means visible, enabled and not one of the header, info, image, hidden, readonly,
    // sectionref or submit types.
    return !isHidden() && !isDisabled() && !attributes.getType().equalsIgnoreCase("header1") &&
        !attributes.getType().equalsIgnoreCase("header2") && !attributes.getType().equalsIgnoreCase("info") &&
        !attributes.getType().equalsIgnoreCase("image") && !attributes.getType().equalsIgnoreCase("hidden") &&
        !attributes.getType().equalsIgnoreCase("readonly") && !attributes.getType().equalsIgnoreCase("sectionref") &&
        !attributes.getType().equalsIgnoreCase("submit");
  }

  public boolean validate() {
    // Clearing first can notify listeners, and a following setError notifies them again, so one
    // validate call can fire twice.
    clearError();
    if (isEditable()) {
      // Blank means null or whitespace only, but the length rules below measure the untrimmed
      // text.
      boolean emptyValue = (getValue() == null || getValue().trim().equals(""));
      if (attributes.isRequired() && emptyValue) {
        setError("You must specify a value");
      }
      else if (attributes.getMinLength() > 0 && (attributes.isRequired() || !emptyValue) &&
          getValue().length() < attributes.getMinLength()) {
        // A required blank value is already caught above, so in practice minLength applies to any
        // non-blank value; minLength 3 with "ab" gives this error.
        setError("Value cannot be less than " + attributes.getMinLength() + " characters long");
      }
      else if (attributes.getMaxLength() > 0 && !emptyValue &&
          getValue().length() > attributes.getMaxLength()) {
        setError("Value cannot be more than " + attributes.getMaxLength() + " characters long");
      }
      else if (attributes.getType().equalsIgnoreCase("email")) {
        // Type checks run only when the required and length rules passed; percent and slider use
        // the whole-number check, and currency uses the decimal check.
        validateEmail();
      }
      else if (attributes.getType().equalsIgnoreCase("tel")) {
        validateTel();
      }
      else if (attributes.getType().equalsIgnoreCase("url")) {
        validateUrl();
      }
      else if (attributes.getType().equalsIgnoreCase("number")) {
        validateNumber();
      }
      else if (attributes.getType().equalsIgnoreCase("decimal")) {
        validateDecimal();
      }
      else if (attributes.getType().equalsIgnoreCase("currency")) {
        validateDecimal();
      }
      else if (attributes.getType().equalsIgnoreCase("percent")) {
        validateNumber();
      }
      else if (attributes.getType().equalsIgnoreCase("slider")) {
        validateNumber();
      }
      else if (attributes.getType().equalsIgnoreCase("date")) {
        validateDate(true, false);
      }
      else if (attributes.getType().equalsIgnoreCase("time")) {
        validateDate(false, true);
      }
      else if (attributes.getType().equalsIgnoreCase("datetime")) {
        validateDate(true, true);
      }
    }
    // Returns the state the checks left; types with no check here, such as text, pass once the
    // length rules hold.
    return isValid();
  }
}
