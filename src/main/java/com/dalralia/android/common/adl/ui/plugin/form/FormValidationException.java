package com.dalralia.android.common.adl.ui.plugin.form;

/**
 * Thrown by a form handler when the body holds invalid input; its message is shown to the user as
 * it is.
 */
public class FormValidationException extends Exception {

    /**
     * Fixed version id, as Throwable is serializable.
     */
    private static final long serialVersionUID = 1L;

    public FormValidationException(String message) {
        super(message);
    }
}
