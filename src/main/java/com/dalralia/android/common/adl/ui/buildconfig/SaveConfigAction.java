/*
 * Saves its config through the config model and, on success, has the handler show its published
 * toast; the scope passed to the base class is not read here.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import com.dalralia.android.common.catalog.ConfigSpec;

class SaveConfigAction extends ConfigAction
{

    @Override
    public void applyTo(final ConfigActionHandler handler)
    {
        handler.showPublishedToast();
    }

    @Override
    public void doWork() throws IOException, ParserConfigurationException, SAXException
    {
        AppContext.getInstance().getConfigModel().saveSpec(config);
    }

    public SaveConfigAction(int scope, ConfigSpec config)
    {
        super(scope, config);
    }
}
