/*
 * Shows a form defined in ADL and submits it. onCreate gets the form in one of three ways: XML
 * from the intent or from saved state, a form attached to the configured screen, or XML fetched
 * from the screen's URL by FormLoadTask. showForm wraps the Form in a FormInputController, and
 * renderForm builds the field views and picks the buttons according to whether the form has an
 * action. Submit validates the fields and runs FormSubmitTask, whose onComplete calls
 * launchResultScreen to open the next screen with the response. Result code 1001 is passed back up
 * through the chain of screens, so Done or Cancel closes every screen in it.
 */
package com.dalralia.android.common.adl.ui.autoform;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.AdlReader;
import com.dalralia.android.common.adl.Form;
import com.dalralia.android.common.adl.FormField;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;
import com.dalralia.android.common.adl.ui.activity.DynListActivity;
import com.dalralia.android.common.adl.ui.input.FormInputController;
import com.dalralia.android.common.adl.ui.rss.RssFeedListActivity;
import com.dalralia.android.common.adl.ui.web.WebActivity;
import com.dalralia.android.common.ui.imageloader.ImageLoader;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.ServiceException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class AutoFormActivity extends BaseActivity {

    /**
     * Configured screen found from the adlScreen extra. It may be null, and each use checks for
     * that.
     */
    private Screen screen;

    /**
     * The XML of the form being shown, when it arrived as text. It is saved in onSaveInstanceState
     * so that a recreated activity parses it again instead of fetching it again.
     */
    private String formXml;

    /**
     * Null until showForm succeeds, which is why the lifecycle and dialog callbacks check it
     * first.
     */
    private FormInputController formController;

    /**
     * Package-private so FormSubmitTask can write its errors here. It is assigned in renderForm,
     * so it is null until a form has been rendered.
     */
    TextView messageView;

    private void showForm(Form form) {
        try {
            // The same action test is repeated in renderForm to decide which buttons to show.
            boolean linkToRemoteUrl = form.getAction()!=null && !form.getAction().equals("");
            if( !linkToRemoteUrl ) {
                //Without an action the form cannot be submitted, so its contents are read only
                form.putParam("hide-required-flag", "1");
                List<FormField> fields = form.getFields();
                for (FormField field : fields) {
                    field.setReadonly(true);
                }
            }
            // The controller has to exist before renderForm, which reads the form and the submit
            // label through it.
            formController = new FormInputController(this, form);
            renderForm();
        } catch (Exception e) {
            showError(ErrorMessages.messageFor(e));
        }
    }

    /**
     * Stores the XML before parsing it. The cast assumes the root element is a form, and any parse
     * or cast failure goes to the error panel through showError.
     */
    void loadForm(String formXml) {
        try {
            this.formXml = formXml;
            Form form = (Form) AdlReader.parse(formXml);
            showForm(form);
        } catch (Exception e) {
            showError(ErrorMessages.messageFor(e));
        }
    }

    /**
     * The form's return type picks the next screen: web, rss, autoform or dynlist, matched
     * case-insensitively. Each gets the response as its data, and request codes 1001 to 1004 stay
     * inside the 1000 to 1099 range that onActivityResult handles.
     */
    final void launchResultScreen(String response) {

        // The controller's InputForm wraps the parsed Form, whose return type picks the next
        // screen.
        Form f = formController.getForm().getForm();
        String method = f.getReturnType();

        // If the screen's hide-back-button param is exactly "1", this form finishes after starting
        // the result screen, so Back from that screen skips over the form.
        String hideBackParam = screen!=null ? screen.getParam("hide-back-button"):null;
        boolean hideBack = hideBackParam!=null && hideBackParam.equals("1");
        // screen may be null when the form was loaded from formXml with no adlScreen extra; no
        // screen key is passed on then.
        String screenKey = screen!=null ? screen.getKey() : null;

        // The response HTML is passed inline, with the form's action URL given as both url and
        // baseUrl.
        if( method.equalsIgnoreCase("web")) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("title", getTitle());
            intent.putExtra("adlScreen", screenKey);
            intent.putExtra("html", response);
            intent.putExtra("url", f.getAction());
            intent.putExtra("baseUrl", f.getAction());
            intent.putExtra("showDoneButton", true);
            startActivityForResult(intent, 1001);
            if( hideBack ) {
                finish();
            }
        } else if (method.equalsIgnoreCase("rss")) {
            Intent intent = new Intent(this, RssFeedListActivity.class);
            intent.putExtra("title", getTitle());
            intent.putExtra("adlScreen", screenKey);
            intent.putExtra("feedData", response);
            // The form's maxRows is passed on together with the raw feed data.
            intent.putExtra("maxRows", f.getMaxRows());
            intent.putExtra("rssType", "rss");
            startActivityForResult(intent, 1002);
            if( hideBack ) {
                finish();
            }
        } else if( method.equalsIgnoreCase("autoform")) {
            // A response of type autoform opens another instance of this activity, which parses
            // the response as its formXml.
            Intent intent = new Intent(this, AutoFormActivity.class);
            intent.putExtra("title", getTitle());
            intent.putExtra("adlScreen", screenKey);
            intent.putExtra("formXml", response);
            startActivityForResult(intent, 1003);
            if( hideBack ) {
                finish();
            }
        } else if( method.equalsIgnoreCase("dynlist")) {
            Intent intent = new Intent(this, DynListActivity.class);
            intent.putExtra("title", getTitle());
            intent.putExtra("adlScreen", screenKey);
            intent.putExtra("data", response);
            startActivityForResult(intent, 1004);
            if( hideBack ) {
                finish();
            }
        } else {
            // An unrecognised return type leaves this form open and shows the type in the message
            // bar.
            messageView.setText("Unknown form return type: "+method);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the content panel and shows the error panel. showContent reverses this.
     */
    final void showError(String error) {
        findViewById(ViewIds.content).setVisibility(View.GONE);
        View errorPanel = findViewById(ViewIds.error);
        TextView errorMessageView = (TextView) findViewById(ViewIds.error_message);
        errorPanel.setVisibility(View.VISIBLE);
        errorMessageView.setText(error);
    }

    /**
     * Builds the query parameters for fetching the form from the screen URL. A missing app name,
     * phone or email is sent as an empty string, and the account is added as read.
     */
    private List<NameValuePair> buildRequestParams(String paramPrefix) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String account = AdlApplication.getInstance().getConfig().getParam("fmaccount");
        String appName = AdlApplication.getInstance().getConfig().getParam("fmapp");
        String email = AdlApplication.getInstance().getProfile().getString("email", null);
        String mobile = AdlApplication.getInstance().getProfile().getString("mobile", null);
        String multipleAppSupportSetting = AdlApplication.getInstance().getSettings().getInfo("DalraliaMultipleAppSupport");
        boolean multipleAppSupport = false;
        // The setting counts as on only for "1" or "yes" in any case. Anything else, including no
        // setting, sends NO.
        if (multipleAppSupportSetting != null && (multipleAppSupportSetting.equals("1") || multipleAppSupportSetting.equalsIgnoreCase("yes"))) {
            multipleAppSupport = true;
        }
		boolean isLarge = ImageLoader.isLargeScreen(this);
        params.add(new BasicNameValuePair("account", account));
        params.add(new BasicNameValuePair("app", (appName != null) ? appName : ""));
        params.add(new BasicNameValuePair("tph", (mobile != null) ? mobile : ""));
        params.add(new BasicNameValuePair("email", (email != null) ? email : ""));
        // The ipad flag is "1" whenever ImageLoader reports a large screen.
        params.add(new BasicNameValuePair("ipad", isLarge?"1":"0"));
        params.add(new BasicNameValuePair("multipleAppSupport",(multipleAppSupport?"YES":"NO")));
        params.add(new BasicNameValuePair("androidVersion",AdlApplication.getInstance().getVersionName()));
        params.add(new BasicNameValuePair("latitude",AdlApplication.getInstance().getLocationTracker().getLatitudeString()));
        params.add(new BasicNameValuePair("longitude",AdlApplication.getInstance().getLocationTracker().getLongitudeString()));
        // Feature params are added only for a non-empty param-prefix, and they are given the
        // current screen as well.
        if( paramPrefix!=null && !paramPrefix.equals("") ) {
            AdlApplication.getInstance().addFeatureParams(params, paramPrefix, screen);
        }
        return params;
    }

    /**
     * Needs formController to be set. It clears any old message, builds the field views and sets
     * up the button bar.
     */
    private void renderForm() {
        messageView = (TextView) findViewById(ViewIds.message);
        messageView.setText("");
        messageView.setVisibility(View.GONE);
        String name = formController.getForm().getForm().getName();
        // The title comes from the form's name only when the form arrived as XML. A form attached
        // to a screen keeps the title taken from the intent.
        if( formXml!=null && (name!=null && !name.equals("")) ) {
            setTitle(name);
        }
        LinearLayout inputPanel = (LinearLayout) findViewById(ViewIds.inputFields);
        formController.addSectionViews(inputPanel);
        Form form = formController.getForm().getForm();
        boolean linkToRemoteUrl = form.getAction()!=null && !form.getAction().equals("");
        Button btn = (Button) findViewById(ViewIds.submitButton);
        // The submit label replaces the button's default text only when the controller supplies
        // one.
        if( formController.getSubmitValue()!=null ) {
            btn.setText(formController.getSubmitValue());
        }
        // Submit and Cancel show only when the form has an action, and Done only when it has none.
        // So a form shows either Submit and Cancel or Done alone.
        btn.setVisibility( linkToRemoteUrl ? View.VISIBLE : View.GONE );
        btn.setOnClickListener(new SubmitClickListener(this));

        btn = (Button) findViewById(ViewIds.cancelButton);
        btn.setVisibility( linkToRemoteUrl ? View.VISIBLE: View.GONE );
        btn.setOnClickListener(new CancelClickListener(this));

        btn = (Button) findViewById(ViewIds.doneButton);
        btn.setVisibility( linkToRemoteUrl ? View.GONE: View.VISIBLE );
        btn.setOnClickListener(new DoneClickListener(this));
        findViewById(ViewIds.buttonBar).setVisibility(View.VISIBLE);
    }

    final void submitForm() {
        // validateAll marks every field before allFilled decides. On failure no request is sent,
        // and focus moves to the first field in error.
        formController.getForm().validateAll();
        if( formController.getForm().allFilled() ) {
            messageView.setVisibility(View.GONE);
            this.runTask(new FormSubmitTask(this, formController.getForm()), "Submitting");
        } else {
            messageView.setText("Please correct the errors below");
            messageView.setVisibility(View.VISIBLE);
            formController.focusFirstError();
        }
    }

    final void cancelForm() {
        // Result 1001 makes a parent AutoFormActivity finish too, through onActivityResult, so
        // cancelling unwinds the whole chain.
        setResult(1001);
        finish();
    }

    final void doneForm() {
        // Done does the same as Cancel: result 1001 closes this screen and every AutoFormActivity
        // that opened it.
        setResult(1001);
        finish();
    }

    final void showContent() {
        findViewById(ViewIds.content).setVisibility(View.VISIBLE);
        findViewById(ViewIds.error).setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId() {
        return LayoutResourceIds.autoform;
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picker started by a field (file, external pick list) answers to that field.
        if( formController!=null ) {
            formController.onActivityResult(requestCode, resultCode, data);
        }
        // Codes 1000 to 1099 cover the result screens started by launchResultScreen. When one of
        // them finishes with 1001, this screen passes 1001 on and finishes as well. The controller
        // still sees every request code first.
        if( requestCode>=1000 && requestCode<=1099 ) {
            if( resultCode==1001 ) {
                setResult(1001);
                finish();
            }
        }
	}

    @Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            String title = intent.getStringExtra("title");
            String adlScreenId = intent.getStringExtra("adlScreen");
            // The screen is looked up before the form source is chosen, because both the embedded
            // form and the URL fallback depend on it.
            screen = AdlApplication.getInstance().getConfigProvider().findScreen(adlScreenId);
            formXml = intent.getStringExtra("formXml");
            if (title != null) {
                setTitle(title);
            }
            // XML from saved state overrides the intent's, so a form that was fetched from the URL
            // is not fetched again after recreation.
            if (savedInstanceState != null) {
                String savedFormXml = savedInstanceState.getString("formXml");
                if (savedFormXml != null) {
                    this.formXml = savedFormXml;
                }
            }
            // The order of preference is XML first, then the screen's embedded form, then a fetch
            // from the screen's URL.
            if (this.formXml != null) {
                this.loadForm(this.formXml);
            } else if (this.screen != null && this.screen.getForm() != null) {
                this.showForm(this.screen.getForm());
            } else {
                // With no XML, no embedded form and no URL there is nothing to show. The
                // ServiceException is caught below and shown on the error panel.
                if (this.screen == null || this.screen.getUrl() == null || this.screen.getUrl().equals("")) {
                    throw new ServiceException("Missing form or adlScreenId extras");
                }
                final List<NameValuePair> postParams = this.buildRequestParams(this.screen.getParam("param-prefix"));
                final String queryString;
                try {
                    // UrlEncodedFormEntity encodes the params as UTF-8 form data, and EntityUtils
                    // reads that back as a string to use as the query string.
                    queryString = EntityUtils.toString(new UrlEncodedFormEntity(postParams, "UTF-8"));
                }
                catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }
                catch (IOException e2) {
                    throw new RuntimeException(e2);
                }
                String url = this.screen.getUrl();
                // Appends with "&" if the URL already has a query. For example, "/form?id=7"
                // becomes "/form?id=7&account=…", and "/form" becomes "/form?account=…".
                url = url + ((url.indexOf("?") >= 0) ? "&" : "?") + queryString;
                this.runTask(new FormLoadTask(url), "Loading");
            }
        }
        catch (Exception e3) {
            showError(ErrorMessages.messageFor(e3));
        }
    }

    @Override
	public Dialog onCreateDialog(int id) {
        Dialog d = null;
        if (formController != null) {
            // Field dialogs come from the controller. A null return falls back to the base
            // activity's dialog.
            d = formController.createDialog(id);
        }
        return (d != null) ? d : super.onCreateDialog(id);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if( formController!=null ) {
            // Lets the controller clear the field views it built.
            formController.clearViews();
        }
    }
    
    @Override
	public void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if( formController!=null ) {
            formController.onPrepareDialog(id, dialog);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        // This only has an effect when a form was already rendered during onCreate. While the form
        // is still being fetched, messageView is null and the saved message is not applied.
        if (messageView != null) {
            String txt = (String) inState.getCharSequence("message");
            if (txt != null && !txt.equals("")) {
                messageView.setText(txt);
                messageView.setVisibility(View.VISIBLE);
            } else {
                messageView.setVisibility(View.GONE);
                messageView.setText("");                
            }
        }
        if( formController!=null ) {
            formController.restoreState(inState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (messageView != null) {
            outState.putCharSequence("message", messageView.getText());
        }
        // Stores formXml only when the form came as XML. A form embedded in the screen is rebuilt
        // from the screen lookup instead.
        if( formXml!=null ) {
            outState.putString("formXml", formXml);
        }
        if( formController!=null ) {
            formController.saveState(outState);
        }
    }

}
