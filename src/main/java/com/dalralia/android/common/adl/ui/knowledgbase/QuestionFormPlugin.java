/*
 * Form handler that lets a user post a question to the knowledge base under a chosen category.
 * submit builds the category options from CategoryStore in getSortedIds order and sets ready,
 * after which skipSubmit reports true. clearBody fills the spinner from that list. Body state
 * keeps the spinner position and question text in a Bundle. submitWithState maps the saved
 * position back to a category id and posts the question, category and the profile email to the
 * kbpost URL.
 */
package com.dalralia.android.common.adl.ui.knowledgbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.plugin.form.DefaultFormHandler;
import com.dalralia.android.common.adl.ui.plugin.form.FormPluginActivity;
import com.dalralia.android.common.adl.ui.plugin.form.FormValidationException;
import com.dalralia.android.common.util.HttpUtil;
import com.dalralia.android.common.util.ServiceException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class QuestionFormPlugin extends DefaultFormHandler {

    /**
     * Null until submit runs; clearBody and submitWithState both read it, so each needs submit to
     * have run first.
     */
    private List<CategoryOption> categories;
    /**
     * Set to true only by submit; nothing in this class resets it.
     */
    private boolean ready;

    @Override
    public void submitWithState(Bundle formState) {
        try {
            // Expects the Bundle written by saveBodyState, with both "question" and "category"
            // present.
            String question = formState.getCharSequence("question").toString();
            int categoryIndex = formState.getInt("category");
            // The spinner position indexes the same list clearBody put into the adapter, so
            // position 2 maps to the third sorted category id.
            String categoryId = categories.get(categoryIndex).getId();

            String userEmail = AdlApplication.getInstance().getProfile().getString("email", "");
            // The name is the part before the first '@'; an email with no '@', or one starting
            // with it, is used whole, and an empty profile email gives an empty name.
            int atIndex = userEmail.indexOf('@');
            String userName = atIndex > 0 ? userEmail.substring(0, atIndex) : userEmail;

            List<NameValuePair> data = new ArrayList<NameValuePair>();
            data.add(new BasicNameValuePair("action", "savequestion"));
            data.add(new BasicNameValuePair("username", "KB Admin"));
            data.add(new BasicNameValuePair("username2", userName));
            data.add(new BasicNameValuePair("usermail", "support@mail.example"));
            data.add(new BasicNameValuePair("usermail2", userEmail));
            data.add(new BasicNameValuePair("content", question));
            // The "rubrik" field carries the chosen category id.
            data.add(new BasicNameValuePair("rubrik", categoryId));

            String postUrl = AdlApplication.getInstance().getConfigProvider().getProperty("kbpost");
            if (postUrl == null) {
                throw new ServiceException("Missing Mobile KB Post Question URL");
            }
            HttpUtil.postForm(postUrl, data, null);
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw keyword only marks this path as ending.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void populateBody(LinearLayout body) {
        // The adapter starts empty; clearBody fills it once the categories are known.
        LayoutInflater.from(body.getContext()).inflate(LayoutResourceIds.kb_post, body);
        Spinner categorySpinner = (Spinner) body.findViewById(ViewIds.category);
        ArrayAdapter<CategoryOption> adapter = new ArrayAdapter<CategoryOption>(body.getContext(), android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(adapter);
    }

    @Override
    public void saveBodyState(LinearLayout body, Bundle state) {
        Spinner categorySpinner = (Spinner) body.findViewById(ViewIds.category);
        // Saves the position, not the id, so a restore picks the intended category only while the
        // list order is unchanged.
        state.putInt("category", categorySpinner.getSelectedItemPosition());
        EditText question = (EditText) body.findViewById(ViewIds.question);
        state.putCharSequence("question", question.getText());
    }

    @Override
    public void onFormReady(FormPluginActivity activity) {
        Toast.makeText(activity, "Your question has been successfully submitted.  Thank you.", Toast.LENGTH_LONG).show();
        activity.finish();
    }

    @Override
    public boolean isCancelVisible() {
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void clearBody(LinearLayout formBody) {
        Spinner categorySpinner = (Spinner) formBody.findViewById(ViewIds.category);
        ArrayAdapter<CategoryOption> adapter = (ArrayAdapter<CategoryOption>) categorySpinner.getAdapter();
        // Clearing first keeps entries from doubling when clearBody runs more than once.
        adapter.clear();
        for (CategoryOption category : categories) {
            adapter.add(category);
        }
    }

    @Override
    public void restoreBodyState(LinearLayout formBody, Bundle state) {
        Spinner categorySpinner = (Spinner) formBody.findViewById(ViewIds.category);
        // Relies on the adapter already holding the same list, so the saved position points at the
        // same category.
        categorySpinner.setSelection(state.getInt("category"));
        EditText question = (EditText) formBody.findViewById(ViewIds.question);
        question.setText(state.getCharSequence("question"));
    }

    @Override
    public void onFormCancelled(FormPluginActivity pluginActivity) {
    }

    @Override
    public boolean skipSubmit() {
        return ready;
    }

    @Override
    public void submit() throws ServiceException, JSONException {
        // May trigger the category download on first use; its failures propagate as
        // ServiceException or JSONException.
        CategoryStore store = CategoryStore.getInstance();
        List<String> sortedIds = store.getSortedIds();
        categories = new ArrayList<CategoryOption>();
        for (String id : sortedIds) {
            Category category = store.getCategory(id);
            // getSortedIds returns only ids held by the store, so getCategory finds each one.
            categories.add(new CategoryOption(id, category.getName()));
        }
        ready = true;
    }

    @Override
    public void validateBody(LinearLayout body) throws FormValidationException {
        Spinner categorySpinner = (Spinner) body.findViewById(ViewIds.category);
        // An empty spinner reports INVALID_POSITION, so the form cannot pass while no categories
        // are loaded.
        if (categorySpinner.getSelectedItemPosition() == Spinner.INVALID_POSITION) {
            throw new FormValidationException("You must choose a category");
        }

        EditText question = (EditText) body.findViewById(ViewIds.question);
        // Input made only of whitespace counts as no question.
        if (question.getText() == null || question.getText().toString().trim().equals("")) {
            throw new FormValidationException("You must enter a question");
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so any Throwable passes through unchanged.
        throw (T) thrown;
    }

}
