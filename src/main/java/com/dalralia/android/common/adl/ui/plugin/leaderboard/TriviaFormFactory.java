/*
 * Creates a fresh TriviaForm for each request, handing it the screen parameters and the launching
 * intent, from which it reads its settings and game name.
 */
package com.dalralia.android.common.adl.ui.plugin.leaderboard;

import android.content.Intent;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.plugin.form.FormHandler;
import com.dalralia.android.common.adl.ui.plugin.form.FormHandlerFactory;

public class TriviaFormFactory implements FormHandlerFactory {
    @Override
    public FormHandler createHandler(Screen properties, Intent intent) {
        return new TriviaForm(properties, intent);
    }
}
