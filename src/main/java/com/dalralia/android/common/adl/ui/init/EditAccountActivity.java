package com.dalralia.android.common.adl.ui.init;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;

/**
 * Asks for the account whose app to run. With multiple app support the app is chosen next
 * (SetAccountAppActivity); otherwise the initialization goes on with the account's app.
 */
public class EditAccountActivity extends BaseActivity {

    private String targetAction;

    private EditText accountText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The target extra is handed on unchanged to whichever screen comes next.
        targetAction = getIntent().getStringExtra("target");

        AdlApplication app = AdlApplication.getInstance();
        // With no stored account the empty default skips the warning below.
        String account = app.getProfile().getString("account", "");
        accountText = (EditText) findViewById(ViewIds.accountId);
        accountText.setText(account);

        // Back here with an account whose app could not be loaded: the account is not known.
        TextView messageView = (TextView) findViewById(ViewIds.message);
        if (account.length() > 0 && !app.getAppDataOrNull().hasValidAccount()) {
            messageView.setText("The app of account '" + account + "' could not be found. Check the account name.");
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }

        Button saveButton = (Button) findViewById(ViewIds.saveButton);
        saveButton.setOnClickListener(new EditAccountClickListener(this));
    }

    @Override
    public int getLayoutId() {
        return LayoutResourceIds.edit_account;
    }

    /**
     * Stores the account typed in, forgets the app chosen for the previous one, and goes on.
     */
    final void saveAccount() {
        AdlApplication app = AdlApplication.getInstance();
        // Trimmed before storing, so " a1 " is saved as "a1".
        app.getProfile().putString("account", accountText.getText().toString().trim());
        app.getProfile().putString("appname", null);

        String multipleAppSupport = app.getSettings().getInfo("DalraliaMultipleAppSupport");
        Intent intent;
        // Only "1" or "yes" in any case turn on the app choice; null, "0" or any other value go
        // straight to the initialization.
        if (multipleAppSupport != null && (multipleAppSupport.equals("1") || multipleAppSupport.equalsIgnoreCase("yes"))) {
            intent = new Intent(this, SetAccountAppActivity.class);
        } else {
            intent = new Intent(this, InitActivity.class);
            intent.putExtra("op", 2002);
            // A new account always flushes the cache, whatever was stored before.
            intent.putExtra("flush", true);
        }
        intent.putExtra("target", targetAction);
        startActivity(intent);
        // Finished so going back does not return to this editor.
        finish();
    }
}
