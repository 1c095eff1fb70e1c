package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;

import com.dalralia.android.common.catalog.ConfigSpec;
import com.dalralia.android.common.catalog.Item;
import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/** Loads a spec by ID and shows the item selection box. */
class SpecItemLoadTask extends BackgroundTask {
    private Item item;
    private String specName;
    private ConfigSpec spec;

    /**
     * Constructs a new instance using the specified spec ID and top-level item.
     *
     * @param item     a top-level catalog item whose spec is to be shown
     * @param specName a path to the spec
     */
    public SpecItemLoadTask(Item item, String specName) {
        this.item = item;
        this.specName = specName;
    }

    /** {@inheritDoc} */
    @Override
    public void doWork()
            throws IOException, ParserConfigurationException, SAXException {
        // This runs on the background thread, so the spec cache inside AppContext is filled off
        // the main thread.
        spec = AppContext.getInstance().loadSpec(specName);
    }

    /** {@inheritDoc} */
    @Override
    public void onComplete(Activity activity) {
        // This assumes the task is only ever started from a ChooseTopItemActivity; any other
        // activity fails with a ClassCastException.
        ChooseTopItemActivity helper = (ChooseTopItemActivity) activity;
        // Any exception from loading the spec is passed to the UI as an error message instead of
        // being thrown.
        Throwable error = getError();
        if (error == null) {
            helper.showContent();
            helper.openSpec(item, specName, spec);
        } else {
            helper.showError(ErrorMessages.messageFor(error));
        }
    }
}
