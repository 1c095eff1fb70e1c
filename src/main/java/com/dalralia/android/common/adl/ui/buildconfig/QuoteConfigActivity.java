/*
 * Shows one or more configs, passed as XML in the intent, as a price quote and lets the user send
 * it. onCreate resolves the screen used for the license check, sets the title, wires the send
 * button and runs a QuoteLoadTask on the XML. requestSend checks the license, then opens dialog 1
 * listing SEND_QUOTE_BUTTON_TITLES. sendQuote maps a method index to an entry of
 * SEND_QUOTE_BUTTON_ACTIONS and sends the quote as a CSV attachment or a plain-text email.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;
import com.dalralia.android.common.catalog.ConfigSpec;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.StringUtils;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class QuoteConfigActivity extends BaseActivity {

    static final String TAG = LogUtil.tagFor(QuoteConfigActivity.class);

    private String configName;
    private QuoteView quoteView;

    private Screen screen;

    @Override
    public int getLayoutId() {
        return LayoutResourceIds.build_config_quote;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String adlScreen = intent.getStringExtra("adlScreen");
        // The adlScreen extra names the screen that requestSend later passes to the license check.
        screen = AdlApplication.getInstance().getConfigProvider().findScreen(adlScreen);
        String configXml = intent.getStringExtra("configXml");
        if (title != null) {
            setTitle(title);
        }
        Button sendButton = (Button)findViewById(ViewIds.sendButton);
        sendButton.setOnClickListener(new QuoteConfigClickListener(this));
        runTask(new QuoteLoadTask(configXml), "Loading");
    }

    void showError(String message) {
        findViewById(ViewIds.content).setVisibility(View.GONE);
        View errorDiv = findViewById(ViewIds.error);
        TextView messageField = (TextView)findViewById(ViewIds.error_message);
        errorDiv.setVisibility(View.VISIBLE);
        messageField.setText(message);
    }

    void setQuoteData(Map<String, ConfigSpec> specsByName, List<ConfigSpec> quoteConfigs) {
        // Picks the name used for the CSV file: one config's own name, the shared configset
        // property when there are several, or the activity title when the list is empty.
        if (quoteConfigs.size() == 1) {
            configName = quoteConfigs.get(0).getName();
        }
        else if (quoteConfigs.size() > 1) {
            // If there are multiple items, the config will be their shared config set name.
            configName = quoteConfigs.get(0).getProp("configset");
        }
        else {
            configName = getTitle().toString();
        }
        View contentDiv = findViewById(ViewIds.content);
        // quoteView is created only here, so sendQuote needs this to have run first.
        quoteView = new QuoteView(contentDiv, specsByName, quoteConfigs);
    }

    final void sendQuote(int method) {
        // Titles and actions are parallel comma lists: with titles "Via Email,As CSV" and actions
        // "email,csv", index 1 sends CSV. An index outside the actions list falls back to email,
        // and an unrecognized action name sends nothing.
        List<String> actions = StringUtils.split(AppContext.getInstance().getCurrentSpec().getPropOrDefault("SEND_QUOTE_BUTTON_ACTIONS", "email"), ',');
        String actionName = "email";
        if (method >= 0 && method < actions.size()) {
            actionName = actions.get(method);
        }
        if (actionName.equals("csv")) {
            String filename = configName + ".csv";
            String csv = quoteView.toCsv();
            AdlApplication.getInstance().getActivityRouter().sendEmailWithAttachment(this, "Price Quote for your Review (CSV Format)", csv, filename, csv, "text/csv", "config");
        }
        else if (actionName.equals("email")) {
            String plainText = quoteView.toPlainText();
            AdlApplication.getInstance().getActivityRouter().sendEmail(this, "Price Quote for your Review", plainText, "config");
        }
    }

    static String formatPrice(int value) {
        // Whole dollars with digit grouping; for example, 1234567 becomes $1,234,567, using the
        // default locale's separators.
        return new DecimalFormat("$###,###,###").format(value);
    }

    final void requestSend() {
        // The send dialog opens only when the license check for this screen passes.
        if (AdlApplication.getInstance().checkLicenseFeature(this, screen)) {
            // Dialog 1 is built by onCreateDialog through createSendDialog; showDialog keeps the
            // created dialog, so the titles are read once per activity instance.
            showDialog(1);
        }
    }

    private Dialog createSendDialog() {
        List<String> methods = StringUtils.split(AppContext.getInstance().getCurrentSpec().getPropOrDefault("SEND_QUOTE_BUTTON_TITLES", "Via Email"), ',');
        String[] methodArr = methods.toArray(new String[methods.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Send Quote");
        builder.setItems(methodArr, new QuoteDialogClickListener(this));
        return builder.create();
    }

    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog dialog;
        switch (dialogId) {
            case 1:
                dialog = createSendDialog();
                break;
            default:
                dialog = super.onCreateDialog(dialogId);
        }
        return dialog;
    }

    final void showContent() {
        // Reverses the visibility change made by showError.
        findViewById(ViewIds.content).setVisibility(View.VISIBLE);
        findViewById(ViewIds.error).setVisibility(View.GONE);
    }

}
