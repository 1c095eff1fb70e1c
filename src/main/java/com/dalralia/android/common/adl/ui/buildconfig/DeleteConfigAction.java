/*
 * Removes a saved config and, on success, has the handler show its deleted toast. Scope 1
 * refreshes the user data, drops the "Spec-"-prefixed entry and saves the whole map back; scope 2
 * deletes through the config model.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.catalog.ConfigSpec;
import com.dalralia.android.common.util.ServiceException;

class DeleteConfigAction extends ConfigAction
{

    @Override
    public void applyTo(final ConfigActionHandler handler)
    {
        handler.showDeletedToast();
    }

    @Override
    public void doWork() throws ServiceException, IOException, ParserConfigurationException, SAXException
    {
        switch(scope)
        {
        case 1:
            AdlApplication.getInstance().refreshUserData();
            AdlApplication.getInstance().getUserDataMap().remove("Spec-" + config.getName());
            AdlApplication.getInstance().saveSettings(AdlApplication.getInstance().getUserDataMap(), true);
            break;

        case 2:
            AppContext.getInstance().getConfigModel().deleteSpec(config);
            break;

        default:
            // The exception reaches ConfigAction.onComplete, which logs and toasts it instead of
            // calling applyTo.
            throw new ServiceException("Unknown scope: " + scope);
        }
    }

    public DeleteConfigAction(int scope, ConfigSpec config)
    {
        super(scope, config);
    }
}
