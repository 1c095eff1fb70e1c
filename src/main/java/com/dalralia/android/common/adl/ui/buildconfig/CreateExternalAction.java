/*
 * Computes an external label for a config and saves the config with it. It reads the
 * pipe-separated CONFIG_CREATE_EXTERNAL property of the current spec and builds the LabelFormatter
 * plugin named in its second field. It loads the config's spec and the parent spec of its first
 * selected item, formats the label, and stores it as the externalid property. The config's XML is
 * then saved under "Spec-" plus its name, and applyTo does nothing on success.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.catalog.ConfigSpec;
import com.dalralia.android.common.catalog.Item;
import com.dalralia.android.common.util.AbortException;
import com.dalralia.android.common.util.ServiceException;

class CreateExternalAction extends ConfigAction
{

    @Override
    public void applyTo(final ConfigActionHandler handler)
    {
    }

    @Override
    public void doWork() throws AbortException, ServiceException, IOException, ParserConfigurationException, SAXException
    {
        // A missing property fails the task with ServiceException, which ConfigAction.onComplete
        // logs and toasts.
        String createProp = AppContext.getInstance().getCurrentSpec().getProp("CONFIG_CREATE_EXTERNAL");
        if (createProp == null)
        {
            throw new ServiceException("Missing property CONFIG_CREATE_EXTERNAL");
        }
        // Split on a literal pipe; for example, "a|Fmt|b" gives three fields with Fmt as the
        // plugin name. Trailing empty fields are dropped, so "a|Fmt|" has only two and is
        // rejected.
        String[] param = createProp.split("[|]");
        if (param.length < 3)
        {
            throw new ServiceException("Property CONFIG_CREATE_EXTERNAL must have 3 arguments.");
        }
        String labelFormatterPluginName = param[1];
        LabelFormatter formatter = AdlApplication.getInstance().newPluginInstance(labelFormatterPluginName, LabelFormatter.class);

        // The config's own spec property wins; otherwise the provider's default spec name is used.
        String spec = config.getProp("spec");
        if (spec == null)
        {
            spec = AdlApplication.getInstance().getConfigProvider().getProperty("spec");
        }
        ConfigSpec specObject = AppContext.getInstance().loadSpec(spec);
        // The item is looked up in the loaded spec by the id of the config's first selected item,
        // so the config needs at least one selection.
        Item modelItem = specObject.getItem(config.getSelectedItems().get(0).getId());
        String parentSpecName = modelItem.getProperty("spec");
        // The parent spec is the model item's own "spec" when set, else the full spec.
        ConfigSpec parentSpec = parentSpecName == null ? specObject : AppContext.getInstance().loadSpec(parentSpecName);

        String output = formatter.formatLabel(specObject, parentSpec, config);

        config.putProp("externalid", output);
        // The XML declaration is prepended to the config's serialized form, which now includes the
        // new externalid.
        String newXml = "<?xml version=\"1.0\"?>\n" + config.toString();

        final Map<String, String> tempMap = new HashMap<String, String>();
        tempMap.put("Spec-" + config.getName(), newXml);

        AdlApplication.getInstance().saveSettings(tempMap, false);
    }

    public CreateExternalAction(int scope, ConfigSpec configSpec)
    {
        super(scope, configSpec);
    }
}
