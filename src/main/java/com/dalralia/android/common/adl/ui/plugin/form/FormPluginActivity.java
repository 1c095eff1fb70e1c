/*
 * Hosts a form whose content comes from a plugin. onCreate loads a FormHandlerFactory from the
 * intent's url, reuses or creates the handler, wires the submit and cancel buttons and fills the
 * body. It then either restores saved body state at once or first runs FormSubmitTask, which
 * restores that state when it finishes. A submit click validates the body and saves it into a new
 * Bundle; FormPostSubmitTask then sends it and calls notifyFormReady on success. An error from any
 * of these steps is shown in the error view.
 */
package com.dalralia.android.common.adl.ui.plugin.form;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;
import com.dalralia.android.common.util.ErrorMessages;

public class FormPluginActivity extends BaseActivity {

    private FormHandlerFactory handlerFactory;
    /**
     * Stored as the activity delegate's task result, so the same handler instance is found again
     * when the activity is recreated.
     */
    private FormHandler handler;
    private TextView errorView;
    private LinearLayout bodyLayout;
    private Button submitButton;
    private Button cancelButton;

    public FormPluginActivity() {
        super();
    }

    /**
     * The body is cleared before any restore, so a null state, as on first launch, leaves it
     * cleared with nothing restored.
     */
    final void restoreState(Bundle state) {
        handler.clearBody(bodyLayout);

        if (state != null) {
            handler.restoreBodyState(bodyLayout, state);
        }
    }

    /**
     * Validation runs first, so a FormValidationException stops the submit before state is saved
     * or the task starts. The catch also covers saveBodyState and runTask.
     */
    final void submitForm() {
        try {
            handler.validateBody(bodyLayout);

            Bundle state = new Bundle();
            handler.saveBodyState(bodyLayout, state);

            // The task gets the Bundle saved just after validation, so submitWithState works on
            // those values rather than reading the live views.
            runTask(new FormPostSubmitTask(handler, state), handler.getSubmittingMessage());
        } catch (Exception e) {
            showError(handler.getErrorMessage(e));
        }
    }

    final void cancelForm() {
        handler.onFormCancelled(this);
    }

    final void notifyFormReady() {
        handler.onFormReady(this);
    }

    /**
     * Visibility follows the text just set: an empty message hides the view and any other text
     * shows it.
     */
    public void showError(String message) {
        errorView.setText(message);
        errorView.setVisibility((errorView.getText() == null || errorView.getText().equals("")) ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getLayoutId() {
        return LayoutResourceIds.base_form;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        String title = intent.getStringExtra("title");
        String url = intent.getStringExtra("url");
        String screenName = intent.getStringExtra("adlScreen");

        if (title != null) {
            setTitle(title);
        }

        errorView = (TextView)findViewById(ViewIds.error);
        // The same visibility rule is applied to whatever text the layout starts with.
        errorView.setVisibility((errorView.getText() == null || errorView.getText().equals("")) ? View.GONE : View.VISIBLE);

        try {
            // The url extra names the plugin that provides the factory. Any exception here or
            // later in setup reaches the catch and is shown as an error.
            handlerFactory = AdlApplication.getInstance().newPluginInstance(url, FormHandlerFactory.class);

            // Reuse the handler kept across configuration changes, if any
            handler = (FormHandler)this.activityDelegate.getTaskResult();
            // Only a fresh activity asks the factory for a handler. Storing the new handler as the
            // task result lets the next recreation find it.
            if (handler == null) {
                Screen screen = AdlApplication.getInstance().getConfigProvider().findScreen(screenName);
                handler = handlerFactory.createHandler(screen, intent);
                this.activityDelegate.setTaskResult(handler);
            }

            bodyLayout = (LinearLayout)findViewById(ViewIds.body);
            submitButton = (Button)findViewById(ViewIds.submitButton);
            submitButton.setText(handler.getSubmitLabel());
            submitButton.setOnClickListener(new SubmitClickListener(this));
            cancelButton = (Button)findViewById(ViewIds.cancelButton);
            cancelButton.setText(handler.getCancelLabel());
            cancelButton.setVisibility(handler.isCancelVisible() ? View.VISIBLE : View.GONE);
            cancelButton.setOnClickListener(new CancelClickListener(this));

            // populateBody runs on every create before any restore, so the clearBody and
            // restoreBodyState calls in restoreState work on views that already exist.
            handler.populateBody(bodyLayout);

            // Shows again the error text that onSaveInstanceState stored.
            if (savedInstanceState != null) {
                String errorMessage = savedInstanceState.getString("errorMessage");
                showError(errorMessage);
            }

            // When skipSubmit is true, saved state is restored at once. Otherwise FormSubmitTask
            // runs submit first, even after a recreation, and restores savedInstanceState only if
            // the submit succeeds.
            if (handler.skipSubmit()) {
                restoreState(savedInstanceState);
            } else {
                runTask(new FormSubmitTask(handler, savedInstanceState), handler.getSubmittingMessage());
            }
        } catch (Exception e) {
            showError(ErrorMessages.messageFor(e));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the current error text so onCreate can show it again. This runs even when setup
        // failed before the handler was created.
        outState.putString("errorMessage", errorView.getText().toString());

        // The handler stays null if setup threw before assigning it, so body state is saved only
        // when a handler exists.
        if (handler != null) {
            handler.saveBodyState(bodyLayout, outState);
        }
    }

}
