/*
 * Shows a form value as a read-only TextView or an editable EditText, set up from the validator's
 * attributes such as type, placeholder, size, rows and max length. createView builds the view;
 * bindValue, run by the constructor and after each updateVisibility, writes the stored value into
 * it, formats read-only currency and renders read-only HTML links, then applies the text colour.
 * Edits flow back through the TextInputWatcher added in createView.
 */
package com.dalralia.android.common.adl.ui.input;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalralia.android.common.util.ServiceException;

import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class TextInput extends InputControl {
    private TextView textView;

    public TextInput(FormSection section, InputValidator validator) throws ServiceException {
        super(section, validator);
        bindValue();
    }

    private boolean isHtml(String val) {
        // Counts as HTML only when "</" occurs after the first character: "<b>x</b>" qualifies,
        // while "</b>" or a null value do not.
        return val != null && val.indexOf("</") > 0;
    }

    private int inputType() {
        int result;

        String inputTypeSpec = getValidator().getAttributes().getType();

        // Types are matched ignoring case and anything unlisted falls back to plain text; number
        // and decimal add the signed flag only when allowsSign permits, while currency and percent
        // never do.
        if(inputTypeSpec.equalsIgnoreCase("text"))
            result = InputType.TYPE_CLASS_TEXT;

        else if(inputTypeSpec.equalsIgnoreCase("password"))
            result = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;

        else if(inputTypeSpec.equalsIgnoreCase("email"))
            result = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;

        else if(inputTypeSpec.equalsIgnoreCase("url"))
            result = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;

        else if(inputTypeSpec.equalsIgnoreCase("textbox"))
            result = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;

        else if(inputTypeSpec.equalsIgnoreCase("tel"))
            result = InputType.TYPE_CLASS_PHONE;

        else if(inputTypeSpec.equalsIgnoreCase("number"))
            result = InputType.TYPE_CLASS_NUMBER | (allowsSign() ? InputType.TYPE_NUMBER_FLAG_SIGNED : 0);

        else if(inputTypeSpec.equalsIgnoreCase("decimal"))
            result = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | (allowsSign() ? InputType.TYPE_NUMBER_FLAG_SIGNED : 0);

        else if(inputTypeSpec.equalsIgnoreCase("currency"))
            result = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;

        else if(inputTypeSpec.equalsIgnoreCase("percent"))
            result = InputType.TYPE_CLASS_NUMBER;

        else if(inputTypeSpec.equalsIgnoreCase("slider"))
            result = InputType.TYPE_CLASS_NUMBER;

        else if(inputTypeSpec.equalsIgnoreCase("date"))
            result = InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE;

        else if(inputTypeSpec.equalsIgnoreCase("time"))
            result = InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME;

        else if(inputTypeSpec.equalsIgnoreCase("datetime"))
            result = InputType.TYPE_CLASS_DATETIME;

        else
            result = InputType.TYPE_CLASS_TEXT;

        return result;
    }

    private List<InputFilter> lengthFilters() {
        List<InputFilter> filters = new ArrayList<InputFilter>();

        // A max length of 0 or less adds no filter, so the list may be empty.
        if(getValidator().getAttributes().getMaxLength() > 0)
            filters.add(new InputFilter.LengthFilter(getValidator().getAttributes().getMaxLength()));

        return filters;
    }

    private void bindValue() {
        String val = getValidator().getValue();

        // Read-only URL HTML is rendered through Html.fromHtml and read-only currency is
        // formatted; any other value is set only when it differs from the shown text, which avoids
        // a setText that would fire the TextInputWatcher and move the cursor.
        if(getValidator().getAttributes().getType().equalsIgnoreCase("url") && getValidator().getAttributes().isReadonly() && isHtml(val))
            textView.setText(Html.fromHtml(val));

        else if(getValidator().getAttributes().getType().equalsIgnoreCase("currency") && getValidator().getAttributes().isReadonly()) {
            // A missing or empty value shows as zero in the default locale's currency, such as
            // $0.00 in a US locale; text that does not parse is shown unchanged.
            if (val != null && !val.equals(""))
                try {
                    double dbl = Double.parseDouble(val);
                    val = NumberFormat.getCurrencyInstance().format(dbl);
                } catch (NumberFormatException exc) {
                    // could not parse
                }
            else
                val = NumberFormat.getCurrencyInstance().format(0);

            textView.setText(val);

        } else if(!val.equals(textView.getText().toString()))
            textView.setText(val);

        // Read-only Spanned text, such as the Html.fromHtml result, is passed through the
        // controller's styleText.
        if(getValidator().getAttributes().isReadonly() && textView.getText() instanceof Spanned)
            textView.setText(getController().styleText((Spanned)textView.getText()));

        int col;
        // Only the fallback given to resolveInt changes with the disabled state, gray versus
        // black; the "text-color" key is looked up in both cases.
        if(getValidator().isDisabled())
            col = getGroup().getModel().resolveInt("text-color", Color.GRAY);
        else
            col = getGroup().getModel().resolveInt("text-color", Color.BLACK);
        // 0xDEADBEEF marks "no colour set"
        if (col != 0xDEADBEEF) textView.setTextColor(col);
    }

    private boolean allowsSign() {
        boolean result;
        String min = getValidator().getAttributes().getMin();

        // No minimum, or one that does not parse, allows a sign; otherwise only a negative minimum
        // does, so "-5" gives true and "0" or "10" gives false.
        if(min == null || min.equals(""))
            result = true;

        else {
            try {
                double dbl = Double.parseDouble(min);
                result = dbl < 0;
            } catch (NumberFormatException exc) {
                result = true;
            }
        }

        return result;
    }

    @Override
    protected View createView() {
        if(getValidator().getAttributes().isReadonly()) {
            textView = new TextView(getContext());
            if(getValidator().getAttributes().getType().equalsIgnoreCase("email"))
                textView.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
            else if(getValidator().getAttributes().getType().equalsIgnoreCase("tel"))
                textView.setAutoLinkMask(Linkify.PHONE_NUMBERS);
            else if(getValidator().getAttributes().getType().equalsIgnoreCase("url")) {
                // HTML already carries its own anchors, so it gets LinkMovementMethod to make them
                // clickable instead of a URL auto-link mask; this check reads the attribute's
                // value, not the validator's.
                if(getValidator().getAttributes().isReadonly() && isHtml(getValidator().getAttributes().getValue()))
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                else
                    textView.setAutoLinkMask(Linkify.WEB_URLS);
            }

        } else {
            textView = new EditText(getContext());
            textView.setSingleLine(!getValidator().getAttributes().getType().equalsIgnoreCase("textbox"));

            // reset the cursor drawable through reflection
            try {
                // Any exception, for example when the field does not exist on this platform, is
                // ignored and the view keeps its default cursor.
                Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                f.setAccessible(true);
                f.set(textView, 0);
            } catch(Exception exc) {
            }

            if(getValidator().getAttributes().getPlaceholder() != null && !getValidator().getAttributes().getPlaceholder().equals(""))
                textView.setHint(getValidator().getAttributes().getPlaceholder());
            if(getValidator().getAttributes().getSize() > 0) {
                Paint paint = new Paint();
                paint.setTextSize(textView.getTextSize());
                // Width is size times the width of "M" at the view's text size, plus left and
                // right compound padding: with "M" at 20 px and size 10 that is 200 px plus
                // padding.
                int widthSpec = Math.round(paint.measureText("M")
                        * getValidator().getAttributes().getSize()) + textView.getCompoundPaddingLeft()
                        + textView.getCompoundPaddingRight();
                textView.setWidth(widthSpec);
            }
            textView.setInputType(inputType());
            if(getValidator().getAttributes().getType().equalsIgnoreCase("password"))
                textView.setTransformationMethod(new PasswordTransformationMethod());
            if(getValidator().getAttributes().getType().equalsIgnoreCase("textbox")) {
                textView.setGravity(Gravity.TOP);
                // A textbox shows its rows count as lines, or 3 when rows is 0 or less, with text
                // starting at the top.
                if(getValidator().getAttributes().getRows() > 0)
                    textView.setLines(getValidator().getAttributes().getRows());
                else
                    textView.setLines(3);
            }
            // Rows also caps the line count for every editable type, not only textbox.
            if(getValidator().getAttributes().getRows() > 0) {
                textView.setMaxLines(getValidator().getAttributes().getRows());
            }

            List<InputFilter> newFilters = lengthFilters();
            // Filters already on the view are copied first and the length filter appended, so none
            // are lost: one existing filter plus a max length gives an array of two.
            InputFilter[] filters = new InputFilter[textView.getFilters().length + newFilters.size()];
            int i = 0;
            for(InputFilter f : textView.getFilters())
                filters[i++] = f;
            for(InputFilter f : newFilters)
                filters[i++] = f;
            textView.setFilters(filters);

            textView.addTextChangedListener(new TextInputWatcher(this));
        }

        return textView;
    }

    @Override
    protected void updateVisibility() {
        super.updateVisibility();
        bindValue();
    }

    @Override
    public boolean isFullWidth() {
        // Full width only for editable fields without a size; a set size fixes the width in
        // createView.
        return getValidator().getAttributes().getSize() <= 0 && !getValidator().getAttributes().isReadonly();
    }

    @Override
    public void release() {
        super.release();
        // Once the reference is dropped, bindValue must not run again, since it writes to
        // textView.
        textView = null;
    }

}
