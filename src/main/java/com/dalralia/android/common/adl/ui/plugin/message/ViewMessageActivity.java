/*
 * Shows one message and offers buttons to call or email its sender. The fields come from the
 * intent extras that MessagePluginActivity.openMessage fills in. onCreate reads the extras first,
 * because the title, icon, texts and button visibility all depend on them. The click listeners
 * call back into callSender and emailSender.
 */
package com.dalralia.android.common.adl.ui.plugin.message;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;

public class ViewMessageActivity extends BaseActivity {

    private int senderIconResId;
    private String senderIconUrl;
    private String senderId;
    private String senderName;
    private String senderEmail;
    private String senderPhone;
    private String messageText;
    private String messageDate;
    private boolean fromMe;

    public ViewMessageActivity() {
        super();
    }

    @Override
    public int getLayoutId() {
        return LayoutResourceIds.message_plugin_info;
    }

    protected void readIntent() {
        Intent intent = getIntent();

        // -1 means no resource icon, which matches the check in onCreate. Missing string extras
        // stay null, and fromMe defaults to false.
        senderIconResId = intent.getIntExtra("senderIconResourceId", -1);
        senderIconUrl = intent.getStringExtra("senderIconUrl");
        senderId = intent.getStringExtra("sender");
        senderName = intent.getStringExtra("senderName");
        senderEmail = intent.getStringExtra("senderEmailAddress");
        senderPhone = intent.getStringExtra("senderMobileNumber");
        messageText = intent.getStringExtra("message");
        messageDate = intent.getStringExtra("messageDateString");
        fromMe = intent.getBooleanExtra("fromMe", false);
    }

    /**
     * ACTION_DIAL fills in the dialer with the sender's number but does not place the call.
     */
    protected void callSender() {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", senderPhone, null));

        startActivity(Intent.createChooser(intent, "Call..."));
    }

    /**
     * Passes the sender's address, the subject-like string "Hello" and two empty strings to the
     * router's sendEmailFrom.
     */
    protected void emailSender() {
        AdlApplication.getInstance().getActivityRouter().sendEmailFrom(this, senderEmail, "Hello", "", "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readIntent();

        // For example, name "Ann" and id "555" give "Ann (555)", which is used both as the title
        // and in the sender view.
        String senderDisplay = senderName + " (" + senderId + ")";

        setTitle(senderDisplay);

        ImageView image = (ImageView)findViewById(ViewIds.icon);
        // A resource icon takes priority over a URL; with neither, the image from the layout stays
        // as it is.
        if (senderIconResId != -1) {
            image.setImageResource(senderIconResId);
        } else if (senderIconUrl != null) {
            this.getImageLoader().displayImage(image, senderIconUrl);
        }

        ((TextView)findViewById(ViewIds.sender)).setText(senderDisplay);
        ((TextView)findViewById(ViewIds.message)).setText(messageText);
        ((TextView)findViewById(ViewIds.date)).setText(messageDate);

        Button callButton = (Button)findViewById(ViewIds.callButton);
        callButton.setOnClickListener(new CallClickListener(this));
        // The call button is shown only for messages from someone else with a non-empty number.
        // The email button below follows the same rule for the address.
        callButton.setVisibility((!fromMe && senderPhone != null && !senderPhone.equals("")) ? View.VISIBLE : View.GONE);

        Button emailButton = (Button)findViewById(ViewIds.emailButton);
        emailButton.setOnClickListener(new EmailClickListener(this));
        emailButton.setVisibility((!fromMe && senderEmail != null && !senderEmail.equals("")) ? View.VISIBLE : View.GONE);
    }

}
