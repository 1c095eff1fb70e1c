/*
 * Defines what FormPluginActivity asks of a form. It gets labels and cancel visibility, fills the
 * body layout, and then either restores saved state or first runs submit in the background. On a
 * user submit it validates the body, saves it into a Bundle and passes that Bundle to
 * submitWithState.
 */
package com.dalralia.android.common.adl.ui.plugin.form;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.dalralia.android.common.util.ServiceException;

import java.io.IOException;

import org.json.JSONException;

public interface FormHandler {

    /**
     * True makes the activity skip the background submit on open and restore body state at once.
     */
    boolean skipSubmit();
    void onFormReady(FormPluginActivity activity);

    boolean isCancelVisible();

    void onFormCancelled(FormPluginActivity activity);

    void clearBody(LinearLayout bodyLayout);
    void restoreBodyState(LinearLayout bodyLayout, Bundle state);

    void populateBody(LinearLayout bodyLayout);
    void validateBody(LinearLayout bodyLayout) throws FormValidationException;

    void saveBodyState(LinearLayout bodyLayout, Bundle state);

    void submit() throws ServiceException, IOException, JSONException;
    void submitWithState(Bundle state);

    String getSubmitLabel();
    String getCancelLabel();

    String getSubmittingMessage();
    String getErrorMessage(Exception exception);

}
