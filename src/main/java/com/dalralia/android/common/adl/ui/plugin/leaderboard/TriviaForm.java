/*
 * Runs a trivia game as a form. submit() fetches the question text, either from a URL or from a
 * page read with the account and game name, and marks the form loaded; clearBody then inflates one
 * question view with an answer spinner for each question. Spinner positions move between body and
 * Bundle under the keys answer0, answer1 and so on, counted over question views only.
 * submitWithState scores the answers and saves the score under the game name unless one was saved
 * before, and onFormReady reports the result in a dialog or opens a follow-up URL. questions is
 * null until submit() has run, so the body and scoring methods need it to run first.
 */
package com.dalralia.android.common.adl.ui.plugin.leaderboard;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.plugin.form.DefaultFormHandler;
import com.dalralia.android.common.adl.ui.plugin.form.FormPluginActivity;
import com.dalralia.android.common.adl.ui.plugin.form.FormValidationException;
import com.dalralia.android.common.util.HttpUtil;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.FonePageReader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TriviaForm extends DefaultFormHandler {
    private boolean loaded;
    private List<TriviaQuestion > questions;
    private Screen properties;
    private boolean multiSubmit;
    private boolean alreadyPlayed;
    private int score;
    private String gameName;
    private boolean postSubmit;

    static final String LOG_TAG = LogUtil.tagFor(TriviaForm.class);
    /**
     * The game name comes from the currentgame setting, or else from the launching intent's title
     * extra; it keys both the saved score and the page read in submit().
     */
    public TriviaForm(Screen properties, Intent intent) {
        this.properties = properties;
        this.gameName = getProperty("currentgame");
        if(gameName == null) {
            gameName = intent.getStringExtra("title");
        }
        String multiSubmitString = getProperty("triviamultisubmit");
        // Only the exact value "1" enables repeat submissions.
        multiSubmit = multiSubmitString != null && multiSubmitString.equals("1");
        String postSubmitUrl = getProperty("triviapostsubmit");
        // An empty follow-up URL counts as none.
        postSubmit = postSubmitUrl != null && !postSubmitUrl.equals("");
    }

    /**
     * Screen parameters take precedence over the application config; the result is null when
     * neither has the key.
     */
    private String getProperty(String key) {
        String value = null;
        if(properties != null)  {
            value = properties.getParam(key);
        }
        if(value == null) {
            value = AdlApplication.getInstance().getConfigProvider().getProperty(key);
        }
        return value;
    }

    /**
     * Gives ten points for each question whose stored spinner position equals its answer index,
     * with unanswered questions read as -1. Example: three questions with two right gives 20.
     */
    private int computeScore(Bundle state) {
        int score = 0;
        for(int i = 0; i < questions.size(); i++) {
            TriviaQuestion question = questions.get(i);
            int selected = state.getInt("answer" + i, -1);
            if(selected == question.getAnswerIndex()) {
                score += 10;
            }
        }
        return score;
    }

    @Override
    public void submitWithState(Bundle state) {
        this.score = computeScore(state);

        // Any non-empty stored value under the game name means a score was saved earlier.
        String alreadyPlayedString = AdlApplication.getInstance().getUserData().getProperty(gameName);
        alreadyPlayed = alreadyPlayedString != null && !alreadyPlayedString.equals("");

        // A first play, or any play when repeats are allowed, overwrites the stored score.
        if(!alreadyPlayed || multiSubmit) {
            Map<String, String> scores = new HashMap<String, String>();
            scores.put(gameName, "" + this.score);
            AdlApplication.getInstance().saveSettings(scores, false);
        }
    }

    @Override
    public void saveBodyState(LinearLayout body, Bundle state) {
        int q = 0;
        for(int i = 0; i < body.getChildCount(); i++) {
            View view = body.getChildAt(i);
            // Only question views advance q, so the keys line up with question order even if the
            // body holds other children.
            if(view.getId() == ViewIds.playGameQuestionTop) {
                Spinner answerSpinner = (Spinner)view.findViewById(ViewIds.answer);
                if(answerSpinner.getSelectedItemPosition() != -1) {
                    state.putInt("answer" + q, answerSpinner.getSelectedItemPosition());
                }
                q += 1;
            }
        }
    }

    @Override
    public void onFormCancelled(FormPluginActivity activity) {
    }

    @Override
    public void onFormReady(FormPluginActivity activity) {
        try {
            activity.showError("");
            String title;
            String message;
            // score / 10 recovers the count of right answers; with no questions, 0 equals 0 and
            // the congratulation text is shown.
            if(score == 10 * questions.size()) {
                title = "Congratulations!";
                message = "You got all of them right!\n";
            } else {
                title = "Thanks for playing!";
                message = "You got " + (score / 10) + " of " +
                        questions.size() + " right.\n";
            }
            message += "\n";
            boolean submitted = false;
            // Uses the flags set in submitWithState, so the message matches whether the score was
            // actually saved.
            if(!alreadyPlayed || multiSubmit) {
                message += "Your score has been submitted.";
                submitted = true;
            } else {
                title = "Note:";
                message += "You have already played this game once!." +
                        "\nSorry, you cannot resubmit.";
            }

            // When a follow-up URL is set and the score was saved, that URL is opened instead of
            // the dialog, e.g. base?a=2&m=<encoded mobile> for two right answers; the mobile part
            // is left out if the profile has none.
            if(submitted && postSubmit) {
                String postSubmitUrl = getProperty("triviapostsubmit");
                String mobile = AdlApplication.getInstance().getProfile().getString("mobile", null);
                String url = postSubmitUrl + "?a=" + (score / 10);
                if(mobile != null) {
                    url += "&m=" + URLEncoder.encode(mobile, "utf-8");
                }
                AdlApplication.getInstance().getActivityRouter().openUrl(activity, url,
                        "Trivia Submission");
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton("Ok", new OkClickListener(this));
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        } catch(UnsupportedEncodingException e) {
            // UTF-8 is a standard charset on the platform, so this only wraps a checked exception
            // the encode call declares.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void restoreBodyState(LinearLayout body, Bundle state) {
        int q = 0;
        for(int i = 0; i < body.getChildCount(); i++) {
            View view = body.getChildAt(i);
            if(view.getId() == ViewIds.playGameQuestionTop) {
                Spinner answerSpinner = (Spinner)view.findViewById(ViewIds.answer);
                int selected = state.getInt("answer" + q, -1);
                if(selected >= 0) {
                    answerSpinner.setSelection(selected);
                }
                q += 1;
            }
        }
    }

    @Override
    public boolean isCancelVisible() {
        return false;
    }

    @Override
    public void clearBody(LinearLayout body) {
        body.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(body.getContext());
        for(TriviaQuestion question : questions) {
            View questionView = inflater.inflate(LayoutResourceIds.play_game_question, body, false);
            TextView questionTextView = (TextView)questionView.findViewById(ViewIds.question);
            questionTextView.setText(question.getText());
            Spinner answerSpinner = (Spinner)questionView.findViewById(ViewIds.answer);
            ArrayAdapter<String> adapter =
                    new ArrayAdapter<String>(body.getContext(), android.R.layout.simple_spinner_item,
                            question.getChoices());
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            answerSpinner.setAdapter(adapter);

            body.addView(questionView);
        }
    }

    @Override
    public void populateBody(LinearLayout body) {
    }

    @Override
    public boolean skipSubmit() {
        return loaded;
    }

    @Override
    public void submit() throws IOException {
        String text;
        String triviaFile = getProperty("triviafile");
        // Only values starting with "http" are fetched as URLs; otherwise the questions come from
        // the page named by gameName under the configured fmaccount, which must be present.
        if(triviaFile != null && triviaFile.startsWith("http")) {
            text = HttpUtil.getString(triviaFile, null);
        } else {
            String fmaccount = AdlApplication.getInstance().getConfig().getParam("fmaccount");
            if(fmaccount == null) {
                throw new IllegalStateException("Missing account property");
            }
            text = FonePageReader.open(fmaccount, gameName).getContent();
        }
        questions = TriviaQuestion.parseQuestions(text);
        loaded = true;
    }

    @Override
    public void validateBody(LinearLayout body) throws FormValidationException {
        for(int i = 0; i < body.getChildCount(); i++) {
            View view = body.getChildAt(i);
            if(view.getId() == ViewIds.playGameQuestionTop) {
                Spinner answerSpinner = (Spinner)view.findViewById(ViewIds.answer);
                // Every question must have a selection unless repeat submissions are allowed, in
                // which case empty answers pass.
                if(!multiSubmit && answerSpinner.getSelectedItemPosition() == -1) {
                    throw new FormValidationException("You must answer all the questions");
                }
            }
        }
    }

    @Override
    public String getErrorPrefix() {
        return "Error submitting answers: ";
    }
}
