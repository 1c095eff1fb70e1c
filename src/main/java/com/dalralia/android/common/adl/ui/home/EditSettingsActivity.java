package com.dalralia.android.common.adl.ui.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.Form;
import com.dalralia.android.common.adl.FormField;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;
import com.dalralia.android.common.adl.ui.input.FormInputController;
import com.dalralia.android.common.util.ErrorMessages;

import java.util.List;

/**
 * Screen that edits the applet's custom setting fields and offers save, cache flush and account
 * switch actions.
 */
public class EditSettingsActivity extends BaseActivity {
     
    TextView messageView;    
    private FormInputController inputController;
    
    private String targetScreen;
    
    /**
     * Shows the content panel and hides the error panel; showError does the reverse.
     */
    private void showContent() {
        View content = findViewById(ViewIds.content);
        View error = findViewById(ViewIds.error);

        content.setVisibility(View.VISIBLE);
        error.setVisibility(View.GONE);
    }
    
    /**
     * Hides the content and shows the message in the error panel; used when setup in onCreate
     * throws.
     */
    void showError(String message) {
        View content = findViewById(ViewIds.content);
        View error = findViewById(ViewIds.error);
        TextView errorMessage = (TextView)findViewById(ViewIds.error_message);

        content.setVisibility(View.GONE);
        error.setVisibility(View.VISIBLE);
        errorMessage.setText(message);
    }
    
    
    
    /**
     * @return the layoutId
     */
    @Override
    public int getLayoutId() {
        return LayoutResourceIds.edit_settings;
    }

     
    /**
     * The input controller gets the first chance to build a dialog; only when it returns null does
     * the base activity handle the id.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Assumes onCreate got far enough to assign inputController; if setup failed before that,
        // this dereference throws.
        dialog = inputController.createDialog(id);
        if (dialog == null) {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
    
    
    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        inputController.onPrepareDialog(id, dialog);
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        try {
            // Kept so goHome and changeAccount can pass the same "target" extra back to
            // HomeActivity.
            targetScreen = getIntent().getStringExtra("target");
            
            boolean showSaveButton;

            // Falls back to the default applet when no config provider is set, so appletInfo is
            // not null for the property reads below.
            Applet appletInfo = AdlApplication.getInstance().getConfigProvider();
            if (appletInfo == null) {
                appletInfo = AdlApplication.getInstance().getDefaultApplet();
            }
            String title = appletInfo.getProperty("my-settings-name");
            // An empty "my-settings-name" is treated like a missing one and gets the default
            // title.
            if ((title != null) && (!title.equals(""))) {
                setTitle(title);
            }
            else {
                setTitle("My Settings");
            }
            
            messageView = (TextView)findViewById(ViewIds.message);
            // On a fresh start the message view stays hidden until a save fails validation.
            if (savedInstanceState != null) {
                messageView.setText(savedInstanceState.getCharSequence("message"));
            }
            else {
                messageView.setText("");
                messageView.setVisibility(View.GONE);
            }

            Form form = new Form("editsettings", "post", "dummy.html", "screen");
            List<FormField> fields = AdlApplication.getInstance().getConfig().getExtraActions();  
            showSaveButton = false;
            // The Save button is shown only if at least one field is editable; read-only, header1,
            // header2 and info fields do not count. With no fields, it stays hidden.
            if (fields.size() > 0) {
                for (FormField field : fields) {
                    form.addField(field);      
                    if (!(field.isReadonly() || field.getType().equalsIgnoreCase("header1") || field.getType().equalsIgnoreCase("header2") || field.getType().equalsIgnoreCase("info"))) {
                        showSaveButton =true;
                    }
                }
            }
            inputController = new FormInputController(this, form);
            
            LinearLayout inputFieldsContainer = (LinearLayout)findViewById(ViewIds.inputFields);
            
            inputController.addSectionViews(inputFieldsContainer);
            
            Button button = (Button)findViewById(ViewIds.saveButton);
            if (showSaveButton) {
                button.setVisibility(View.VISIBLE);
            }
            else {
                button.setVisibility(View.GONE);                
            }
            // A submit value from the form overrides the layout's default button label.
            if (inputController.getSubmitValue() != null) {
                button.setText(inputController.getSubmitValue());
            }
            button.setOnClickListener(new SaveClickListener(this));

            Button flushButton = (Button)findViewById(ViewIds.flushButton);
            String flushCacheLabel = appletInfo.getProperty("flush-cache-label");
            if (flushCacheLabel != null) {
                flushButton.setText(flushCacheLabel);
            }
            String hideFlushCache = appletInfo.getProperty("hide-flush-cache-in-settings");      
            // Only the exact value "1" hides the flush button; any other value, or none, leaves it
            // visible.
            flushButton.setVisibility(((hideFlushCache != null) && (hideFlushCache.equals("1"))) ? View.GONE : View.VISIBLE);
            flushButton.setOnClickListener(new FlushCacheClickListener(this));
            Button changeAccountButton = (Button)findViewById(ViewIds.changeAccountButton);
            changeAccountButton.setOnClickListener(new ChangeAccountClickListener(this));
            changeAccountButton.setVisibility(AdlApplication.getInstance().getAppData().isAdlMissing() ? View.VISIBLE : View.GONE);      
            
            showContent();

            // If settings sync is enabled, run the load task behind a progress dialog.
            if (isSettingsSyncEnabled()) {
                // Field setup runs inside EditSettingsLoadTask behind a progress dialog here,
                // rather than synchronously.
                runTask(new EditSettingsLoadTask(savedInstanceState), "Loading");
            }
            else {
                // Settings sync is not enabled, so setup the custom fields synchronously
                setupInputFields(savedInstanceState);
            }
        } 
        catch (Exception ex) {
            showError(ErrorMessages.messageFor(ex));
        }

    }
    
    
    /**
     * Loads stored values for the fields with the "device-setting-" key prefix; the saved-state
     * bundle is not used here.
     */
    final void setupInputFields(Bundle savedInstanceState) {       
        inputController.loadSavedValues("device-setting-");
    }
    
    
    private boolean isSettingsSyncEnabled() {
        return AdlApplication.getInstance().getUserData().isLocalSettingsSynced(AdlApplication.getInstance());        
    }
        
    
    /**
     * When settings sync is enabled, values are saved here instead of in saveSettings, so they are
     * written exactly once on either path.
     */
    final void goHome() {
        
        if (isSettingsSyncEnabled()) {
            inputController.saveValues();
        }
        
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("target", targetScreen);
        // Clear the activities above HomeActivity from the history stack
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
        startActivity(intent);
        finish();
    }

    
    /**
     * The "forceInit" extra makes HomeActivity start over rather than resume; no target is passed.
     */
    final void restartHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("forceInit", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
        startActivity(intent);
        finish();        
    }

    
    final void changeAccount() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("changeAccount", true);
        intent.putExtra("target", targetScreen);
        // Clear the activities above HomeActivity from the history stack
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
        startActivity(intent);
        finish();        
    }

    
    /**
     * Saves only after form validation passes; otherwise it shows an error banner and stays on
     * this screen.
     */
    final void saveSettings() {
        
        boolean saveOnServer;
        
        inputController.getForm().validateAll();
        boolean success = inputController.getForm().allFilled();
        if (success) {
            messageView.setVisibility(View.GONE);
            
            // Values are saved here only when settings sync is not enabled; goHome saves them in
            // the other case.
            if (!isSettingsSyncEnabled()) {
                inputController.saveValues();
            }
            
            saveOnServer = false;
            String saveSettings = AdlApplication.getInstance().getConfig().getParam("save-settings");
            // "save-settings" equal to "1" sends the form through EditSettingsSaveTask behind a
            // "Saving" dialog. Any other value goes straight home.
            if ((saveSettings != null) && (saveSettings.equals("1"))) {
                saveOnServer = true;
            }
            
            if (saveOnServer) {
                EditSettingsSaveTask task = new EditSettingsSaveTask(inputController.getForm()); 
                runTask(task, "Saving");
            }
            else {
                goHome();
            }
        }
        else {
            messageView.setText("Please correct the errors below");
            messageView.setVisibility(View.VISIBLE);     
            inputController.focusFirstError();
        }
    }
 
    
    /**
     * Called to retrieve per-instance state from an activity before being killed
     * so that the state can be restored in onCreate(Bundle) or
     * onRestoreInstanceState(Bundle) (the Bundle populated by this method will
     * be passed to both).
     * 
     * @param savedInstanceState
     *            Bundle in which to place your saved state.
     * @see #onCreate
     * @see #onRestoreInstanceState
     * @see #onResume
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the banner text so a validation message survives recreation; onCreate and
        // onRestoreInstanceState read it back.
        if (messageView != null) {
            savedInstanceState.putCharSequence("message", messageView.getText());
        }
        if (inputController != null) {
            inputController.saveState(savedInstanceState);
        }
    }

    
    /**
     * This method is called after {@link #onStart} when the activity is being
     * re-initialized from a previously saved state, given here in
     * <var>savedInstanceState</var>. Most implementations will simply use
     * {@link #onCreate} to restore their state, but it is sometimes convenient
     * to do it here after all of the initialization has been done or to allow
     * subclasses to decide whether to use your default implementation. The
     * default implementation of this method performs a restore of any view
     * state that had previously been frozen by
     * {@link #onSaveInstanceState(Bundle)}.
     * <p>
     * This method is called between {@link #onStart} and {@link #onPostCreate}.
     * 
     * @param savedInstanceState
     *            the data most recently supplied in {@link #onSaveInstanceState}
     *            .
     * @see #onCreate
     * @see #onPostCreate
     * @see #onResume
     * @see #onSaveInstanceState
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        messageView.setText(savedInstanceState.getCharSequence("message"));
        inputController.restoreState(savedInstanceState);
    }


    /**
     * Perform any final cleanup before an activity is destroyed. This can
     * happen either because the activity is finishing (someone called
     * {@link #finish} on it), or because the system is temporarily destroying
     * this instance of the activity to save space. You can distinguish between
     * these two scenarios with the {@link #isFinishing} method.
     * <p>
     * <em>Note: do not count on this method being called as a place for
     * saving data! For example, if an activity is editing data in a content
     * provider, those edits should be committed in either {@link #onPause} or
     * {@link #onSaveInstanceState}, not here.</em> This method is usually
     * implemented to free resources like threads that are associated with an
     * activity, so that a destroyed activity does not leave such things around
     * while the rest of its application is still running. There are situations
     * where the system will simply kill the activity's hosting process without
     * calling this method (or any others) in it, so it should not be used to do
     * things that are intended to remain around after the process goes away.
     * 
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when onCreate failed before the controller was built.
        if (inputController != null) {
            inputController.clearViews();
        }
    }

}
