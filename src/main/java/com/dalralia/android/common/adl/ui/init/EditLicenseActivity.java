package com.dalralia.android.common.adl.ui.init;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;
import com.dalralia.android.common.adl.ui.home.HomeActivity;

/**
 * Shown when the licence check fails: the reason, and the choices to enter a licence code, to
 * request a licence, to go on without one, or to quit.
 */
public class EditLicenseActivity extends BaseActivity {

    private String targetAction;

    private TextView messageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        targetAction = getIntent().getStringExtra("target");
        messageView = (TextView) findViewById(ViewIds.message);
        // An empty stored reason hides the message line. The numbered listeners below follow these
        // buttons: one for no licence, two for the code, three for the request, four for quit.
        showError(AdlApplication.getInstance().getProfile().getString("lic.reason", ""));

        ((Button) findViewById(ViewIds.noLicenseButton)).setOnClickListener(new LicenseButtonOneListener(this));
        ((Button) findViewById(ViewIds.useCodeButton)).setOnClickListener(new LicenseButtonTwoListener(this));
        ((Button) findViewById(ViewIds.requestLicenseButton)).setOnClickListener(new LicenseButtonThreeListener(this));
        ((Button) findViewById(ViewIds.quitButton)).setOnClickListener(new LicenseButtonFourListener(this));
    }

    @Override
    public int getLayoutId() {
        return LayoutResourceIds.edit_license;
    }

    /**
     * Goes to the home screen unlicensed; licensed features stay closed.
     */
    final void continueWithoutLicense() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("fromInit", true);
        intent.putExtra("target", targetAction);
        startActivity(intent);
        // Finished so back from the home screen does not return here.
        finish();
    }

    final void showLicenseDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setTitle("Licence Code");
        dialog.setContentView(LayoutResourceIds.edit_license_code_dialog);
        ((Button) dialog.findViewById(ViewIds.okButton)).setOnClickListener(new LicenseDialogConfirmListener(this, dialog));
        ((Button) dialog.findViewById(ViewIds.cancelButton)).setOnClickListener(new LicenseDialogCancelListener(this, dialog));
        dialog.show();
    }

    /**
     * Sends the code entered in the dialog to the licence server.
     */
    final void submitLicenseCode(Dialog dialog, View view) {
        // Spaces around the code are trimmed; it is read before the dialog is dismissed.
        String code = ((EditText) dialog.findViewById(ViewIds.code)).getText().toString().trim();
        dialog.dismiss();
        runTask(new LicenseSubmitTask(code), "Checking licence");
    }

    /**
     * Asks the applet's administrator for a licence by e-mail.
     */
    final void requestLicense() {
        AdlApplication app = AdlApplication.getInstance();
        // Without a config provider the default applet's administrator gets the request.
        Applet applet = app.getConfigProvider() != null ? app.getConfigProvider() : app.getDefaultApplet();
        app.getActivityRouter().sendEmailFrom(this, applet.getAdmin(), "Licence request",
                "Please send me a licence for " + app.getAccountName() + " / " + app.getConfig().getParam("fmapp")
                        + ". My mobile number is " + app.getMobileId() + ".", null);
    }

    final void closeScreen() {
        // Quitting only finishes this screen; the target action is not passed anywhere.
        finish();
    }

    final void showError(String message) {
        messageView.setText(message);
        // A null or empty message hides the line.
        messageView.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Goes on with the initialization once a licence was granted.
     */
    final void returnToInit() {
        Intent intent = new Intent(this, InitActivity.class);
        intent.putExtra("op", 2010);
        intent.putExtra("target", targetAction);
        startActivity(intent);
        // Finished so this screen is not left behind the initialization.
        finish();
    }
}
