/*
 * Input control that has a validator but builds no view, since its createView returns null.
 */
package com.dalralia.android.common.adl.ui.input;

import android.view.View;

import com.dalralia.android.common.util.ServiceException;

public class EmptyInput extends InputControl {

    public EmptyInput(FormSection group, InputValidator validator) throws ServiceException {
        super(group, validator);
    }

    @Override
    protected View createView() {
        return null;
    }
}
