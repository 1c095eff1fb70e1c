package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;

import com.dalralia.android.common.catalog.ConfigSpec;
import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/** Loads a spec by name and populates the item selection box. */
class SpecNameLoadTask extends BackgroundTask {
    private String specName;
    private ConfigSpec spec;

    /**
     * Constructs a new instance using the specified spec name.
     *
     * @param specName the name of the spec
     */
    public SpecNameLoadTask(String specName) {
        this.specName = specName;
    }

    /** {@inheritDoc} */
    @Override
    public void doWork()
            throws IOException, ParserConfigurationException, SAXException {
        // A spec loaded here is cached, so a later load of the same name reuses the parsed spec
        // until it is reclaimed.
        spec = AppContext.getInstance().loadSpec(specName);
    }

    /** {@inheritDoc} */
    @Override
    public void onComplete(Activity activity) {
        // The cast requires that this task is started only from a ChooseTopItemActivity.
        ChooseTopItemActivity chooseTopItem = (ChooseTopItemActivity) activity;
        Throwable error = getError();
        if (error == null) {
            chooseTopItem.showContent();
            // The list is filled only after the spec has loaded; on failure only the error is
            // shown.
            chooseTopItem.populateList(spec);
        } else {
            chooseTopItem.showError(ErrorMessages.messageFor(error));
        }
    }
}
