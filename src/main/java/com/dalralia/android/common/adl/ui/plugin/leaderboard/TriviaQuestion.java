/*
 * Parses trivia questions from text, one per line, each holding the prompt, its choices and the
 * zero-based index of the right choice.
 */
package com.dalralia.android.common.adl.ui.plugin.leaderboard;

import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.ServiceException;

import java.util.ArrayList;
import java.util.List;

class TriviaQuestion {
    private String text;
    private String choices[];
    private int answerIndex;
    /**
     * The format is "text||choice|choice||index": "2+2?||3|4|5||1" gives choices 3, 4 and 5 with
     * answer index 1, the choice 4. Fewer than three "||" parts or an index that is not a number
     * throws; parts after the third are not read.
     */
    public TriviaQuestion(String text) throws ServiceException {
        String[] parts = text.split("[|][|]");
        if(parts.length < 3) {
            throw new ServiceException("Question must have three parameters separated by \"||\".");
        }
        this.text = parts[0];
        this.choices = parts[1].split("[|]");
        try {
            this.answerIndex = Integer.parseInt(parts[2]);
        } catch(NumberFormatException e) {
            throw new ServiceException("Question answer index is not a number: " + parts[2]);
        }
    }

    public static List<TriviaQuestion> parseQuestions(String text) {
        List<TriviaQuestion> questions = new ArrayList<TriviaQuestion>();
        // Lines are trimmed, so "\r\n" endings work; blank lines are skipped, and lines that fail
        // to parse are logged and left out rather than ending the load.
        String[] lines = text.split("\n");
        for(String rawLine : lines) {
            String line = rawLine.trim();
            if(!line.equals("")) {
                try {
                    questions.add(new TriviaQuestion(line));
                } catch(Exception e) {
                    LogUtil.verboseWithCause(TriviaForm.LOG_TAG, "Error parsing line: " + line, e);
                }
            }
        }
        return questions;
    }

    public String getText() {
        return text;
    }

    public String[] getChoices() {
        return choices;
    }

    public int getAnswerIndex() {
        return answerIndex;
    }

}
