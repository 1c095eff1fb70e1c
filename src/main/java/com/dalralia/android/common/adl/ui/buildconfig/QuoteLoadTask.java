/*
 * Loads a quote in the background: the quote XML is split into one configuration per segment, each
 * segment is parsed, and the specs those configurations refer to are loaded once each into a map
 * keyed by spec name. doWork runs first and fills the fields; onComplete then hands the map and
 * the configuration list to QuoteConfigActivity, or shows an error message if loading failed.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;

import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.catalog.ConfigSpec;
import com.dalralia.android.common.catalog.SpecParser;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 
 * Background task for loading the configurations of a quote and their specs.
 * 
 */
class QuoteLoadTask extends BackgroundTask {
    private String quoteXml;
    private Map<String, ConfigSpec> specsByName;
    private List<ConfigSpec> configs;

    public QuoteLoadTask(String quoteXml) {
        super();
        this.quoteXml = quoteXml;
    }

    @Override
    public void doWork() throws IOException, ParserConfigurationException, SAXException {
        // Refreshes the shared app context before any spec is loaded through it.
        AppContext.getInstance().refresh();

        this.configs = new ArrayList<ConfigSpec>();
        for (String xml : StringUtils.split(this.quoteXml, "\n!*!*!*!\n", true)) {
            this.configs.add((ConfigSpec) SpecParser.parse(xml));
        }

        // Cache specs by name
        this.specsByName = new HashMap<String, ConfigSpec>();
        for (ConfigSpec config : this.configs) {
            String specName = config.getProp("spec");
            // A configuration without its own spec property falls back to the application-wide
            // default spec name.
            if (specName == null) {
                specName = AdlApplication.getInstance().getConfigProvider().getProperty("spec");
            }
            // Each spec is loaded at most once; a later configuration naming the same spec reuses
            // the map entry.
            ConfigSpec spec = this.specsByName.get(specName);
            if (spec == null) {
                spec = AppContext.getInstance().loadSpec(specName);
                this.specsByName.put(specName, spec);
            }
            // Is there a spec associated with the selected item?
            String itemId = config.getSelectedItems().get(0).getId();
            specName = spec.getItem(itemId).getProperty("spec");
            if (specName != null && this.specsByName.get(specName) == null) {
                spec = AppContext.getInstance().loadSpec(specName);
                this.specsByName.put(specName, spec);
            }
        }

    }

    @Override
    public void onComplete(Activity activity) {
        QuoteConfigActivity quoteActivity = (QuoteConfigActivity) activity;

        // A null getError means success. On failure the activity gets only the error message, and
        // the configs are never passed on.
        if (getError() == null) {
            quoteActivity.showContent();
            quoteActivity.setQuoteData(this.specsByName, this.configs);
        } else {
            quoteActivity.showError(ErrorMessages.messageFor(getError()));
        }
    }
}
