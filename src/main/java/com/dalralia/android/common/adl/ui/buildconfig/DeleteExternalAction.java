/*
 * Clears a config's external id once the ItemMatcher plugin named in the pipe-separated
 * CONFIG_DELETE_EXTERNAL property accepts it against the loaded spec. It returns quietly when the
 * config has no externalid or the matcher rejects it. Otherwise it blanks externalid and saves the
 * config XML under "Spec-" plus its name.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.catalog.ConfigSpec;
import com.dalralia.android.common.util.AbortException;
import com.dalralia.android.common.util.ServiceException;

class DeleteExternalAction extends ConfigAction
{

    @Override
    public void applyTo(final ConfigActionHandler handler)
    {
    }

    @Override
    public void doWork() throws AbortException, ServiceException, IOException, ParserConfigurationException, SAXException
    {
        String deleteProp = AppContext.getInstance().getCurrentSpec().getProp("CONFIG_DELETE_EXTERNAL");
        if (deleteProp == null)
        {
            throw new ServiceException("Missing property CONFIG_DELETE_EXTERNAL");
        }
        // Split on a literal pipe; trailing empty fields are dropped, so "x|Match|" has only two
        // fields and is rejected.
        String[] param = deleteProp.split("[|]");
        if (param.length < 3)
        {
            throw new ServiceException("Property CONFIG_DELETE_EXTERNAL must have 3 arguments.");
        }
        String matchPluginName = param[1];
        ItemMatcher matcher = AdlApplication.getInstance().newPluginInstance(matchPluginName, ItemMatcher.class);
        // A plugin that cannot be created fails the task with its name in the message.
        if (matcher == null)
        {
            throw new ServiceException("Plugin not found: " + matchPluginName);
        }

        // Continue only if an external ID exists.
        String configId = config.getProp("externalid");
        // The property and plugin are checked first, so a bad property fails even for configs that
        // have no external id.
        if (configId == null || configId.equals(""))
        {
            return;
        }

        String spec = config.getProp("spec");
        if (spec == null)
        {
            spec = AdlApplication.getInstance().getConfigProvider().getProperty("spec");
        }
        ConfigSpec fullSpec = AppContext.getInstance().loadSpec(spec);
        if (!matcher.matches(fullSpec, configId))
        {
            return;
        }

        // externalid is set to empty rather than removed; the check above treats empty like
        // absent, so a second run returns early.
        config.putProp("externalid", "");
        String newXml = "<?xml version=\"1.0\"?>\n" + config.toString();

        final Map<String, String> tempMap = new HashMap<String, String>();
        tempMap.put("Spec-" + config.getName(), newXml);

        AdlApplication.getInstance().saveSettings(tempMap, false);
    }

    public DeleteExternalAction(int scope, ConfigSpec configSpec)
    {
        super(scope, configSpec);
    }

}
