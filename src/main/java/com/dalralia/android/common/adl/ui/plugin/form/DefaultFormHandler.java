/*
 * Supplies default button labels, a visible cancel button, a progress message and error text for
 * form handlers, leaving body handling and submission to subclasses.
 */
package com.dalralia.android.common.adl.ui.plugin.form;

import com.dalralia.android.common.util.ErrorMessages;

public abstract class DefaultFormHandler implements FormHandler {

    /**
     * Validation failures are shown with their own message, word for word; any other exception is
     * turned into text by ErrorMessages.messageFor.
     */
    @Override
    public String getErrorMessage(Exception exception) {
        return (exception instanceof FormValidationException ?
                exception.getMessage() :
                ErrorMessages.messageFor(exception));
    }

    @Override
    public boolean isCancelVisible() {
        return true;
    }

    @Override
    public String getSubmitLabel() {
        return "Submit";
    }

    @Override
    public String getCancelLabel() {
        return "Cancel";
    }

    @Override
    public String getSubmittingMessage() {
        return "Submitting";
    }

    /**
     * Not one of the FormHandler methods, so callers need a DefaultFormHandler reference to reach
     * it.
     */
    public String getErrorPrefix() {
        return "Error submitting data: ";
    }

}
