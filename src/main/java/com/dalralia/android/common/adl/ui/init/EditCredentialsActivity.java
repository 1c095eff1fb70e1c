package com.dalralia.android.common.adl.ui.init;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.AdlDocument;
import com.dalralia.android.common.adl.Form;
import com.dalralia.android.common.adl.FormField;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;
import com.dalralia.android.common.adl.ui.input.FormInputController;
import com.dalralia.android.common.util.ErrorMessages;

/**
 * Asks for the account fields of the ADL's authentication (such as mobile and password). Signing
 * in stores them and lets the initialization check them against the user's data; signing up posts
 * them to the authentication URL. Also offers password reset and a change of account.
 */
public class EditCredentialsActivity extends BaseActivity {

    private FormInputController inputController;

    private String targetAction;

    private TextView messageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        targetAction = getIntent().getStringExtra("target");
        messageView = (TextView) findViewById(ViewIds.message);
        messageView.setVisibility(View.GONE);

        AdlDocument adl = AdlApplication.getInstance().getConfig();
        try {
            Form form = new Form("credentials", "post", adl.getUrl(), "screen");
            // Each field of the ADL's actions becomes a form field, in their order.
            for (FormField field : adl.getActions()) {
                form.addField(field);
            }
            inputController = new FormInputController(this, form);
            inputController.addSectionViews((LinearLayout) findViewById(ViewIds.inputFields));
            // Entries saved before are filled in again.
            inputController.loadSavedValues("");
        } catch (Exception ex) {
            // An exception before inputController is set leaves it null: every sign-in then fails
            // validation and dialogs fall back to the base class.
            showMessage(ErrorMessages.messageFor(ex));
        }

        // Checked after setup, so this message replaces any setup error shown above.
        if (getIntent().getBooleanExtra("authenticationFailed", false)) {
            showMessage("The sign-in details do not match this account. Please check them.");
        }

        ((Button) findViewById(ViewIds.loginButton)).setOnClickListener(new EditCredentialsSaveClickListener(this));
        Button signUpButton = (Button) findViewById(ViewIds.signUpButton);
        Button resetPasswordButton = (Button) findViewById(ViewIds.resetPasswordButton);
        // Sign-up and password reset go to the authentication URL, so they need one.
        boolean hasUrl = adl.getUrl() != null && adl.getUrl().length() > 0;
        signUpButton.setVisibility(hasUrl ? View.VISIBLE : View.GONE);
        resetPasswordButton.setVisibility(hasUrl ? View.VISIBLE : View.GONE);
        signUpButton.setOnClickListener(new SignUpClickListener(this));
        resetPasswordButton.setOnClickListener(new ResetPasswordClickListener(this));
        Button changeAccountButton = (Button) findViewById(ViewIds.changeAccountButton);
        changeAccountButton.setVisibility(AdlApplication.getInstance().getAppData().isAdlMissing() ? View.VISIBLE : View.GONE);
        changeAccountButton.setOnClickListener(new CredentialsChangeAccountClickListener(this));
    }

    @Override
    public int getLayoutId() {
        return LayoutResourceIds.edit_credentials;
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Ids the controller creates no dialog for, or a null controller, go to the base class.
        Dialog dialog = inputController != null ? inputController.createDialog(id) : null;
        return dialog != null ? dialog : super.onCreateDialog(id);
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (inputController != null) {
            inputController.onPrepareDialog(id, dialog);
        }
    }

    /**
     * False, with the message shown, when a field is wrong.
     */
    private boolean validateEntries() {
        if (inputController == null || !inputController.getForm().validateAll()) {
            showMessage("Please correct the errors below");
            return false;
        }
        // A valid entry also hides a message left from an earlier attempt.
        messageView.setVisibility(View.GONE);
        return true;
    }

    /**
     * Signs in: a "form" authentication is checked by the server at the authentication URL;
     * otherwise the initialization checks the entries against the user's data.
     */
    final void submitCredentials() {
        if (validateEntries()) {
            // What saveValues returns is passed on as changed and later decides whether the cache
            // is flushed.
            boolean changed = inputController.saveValues();
            AdlDocument adl = AdlApplication.getInstance().getConfig();
            // Any other type, or a "form" type with no URL, is checked by the initialization
            // instead.
            if ("form".equals(adl.getType()) && adl.getUrl() != null) {
                runTask(new CredentialsSubmitTask(this, inputController.getForm(), changed), "Signing in");
            } else {
                proceedToInit(changed);
            }
        }
    }

    /**
     * Signs up: the entries are posted to the authentication URL, which registers the user.
     */
    final void signUp() {
        if (validateEntries()) {
            boolean changed = inputController.saveValues();
            // Unlike sign-in, this posts whatever the authentication type; the button is only
            // shown when a URL is set.
            runTask(new CredentialsSubmitTask(this, inputController.getForm(), changed), "Signing up");
        }
    }

    /**
     * Opens the authentication site, where the password can be reset, in the web screen of the
     * initialization (the app's other web screens need a signed-in session).
     */
    final void openPasswordReset() {
        Intent intent = new Intent(this, InitWebActivity.class);
        intent.putExtra("url", AdlApplication.getInstance().getConfig().getUrl());
        intent.putExtra("title", "Reset Password");
        startActivity(intent);
    }

    final void openAccountEditor() {
        Intent intent = new Intent(this, EditAccountActivity.class);
        intent.putExtra("target", targetAction);
        startActivity(intent);
        // Finished so the account editor replaces this screen and back skips it.
        finish();
    }

    /**
     * Goes on with the initialization from the user's data; changed entries flush what is cached.
     */
    final void proceedToInit(boolean propsChanged) {
        Intent intent = new Intent(this, InitActivity.class);
        intent.putExtra("op", 2005);
        // The cache is flushed only when the saved entries changed.
        intent.putExtra("flush", propsChanged);
        intent.putExtra("target", targetAction);
        startActivity(intent);
        finish();
    }

    final void showMessage(String message) {
        messageView.setText(message);
        // A null or empty message hides the line.
        messageView.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
    }
}
