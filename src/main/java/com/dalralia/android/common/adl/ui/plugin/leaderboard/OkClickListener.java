/*
 * Ok button handler for the trivia result dialog; it keeps the form but does nothing on click, so
 * pressing Ok only closes the dialog.
 */
package com.dalralia.android.common.adl.ui.plugin.leaderboard;

import android.content.DialogInterface;

class OkClickListener implements DialogInterface.OnClickListener {
    private final TriviaForm form;

    OkClickListener(TriviaForm form) {
        this.form = form;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
