package com.dalralia.android.common.adl.ui.buildconfig;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.catalog.ConfigSpec;
import com.dalralia.android.common.catalog.Item;
import com.dalralia.android.common.catalog.SpecParser;
import com.dalralia.android.common.util.ServiceException;

public class BuildConfig {
	private ConfigSpec spec;
	private ConfigSpec parentSpec;
	private ConfigSpec configuration;
	private Item topSpecItem;
	private Item topConfigItem;

	private BuildConfig() {
	}

	public static BuildConfig load(String configXml, boolean forceRefresh)
		throws ServiceException, IOException, ParserConfigurationException, SAXException
	{
		BuildConfig result = new BuildConfig();
		if (result.bindSpecs(configXml, forceRefresh)) {
			result.linkConfiguration();
		}
		else {
			result = null;
		}
		return result;
	}

	private boolean bindSpecs(String configXml, boolean forceRefresh)
		throws ServiceException, IOException, ParserConfigurationException, SAXException
	{
		if (forceRefresh) {
			AppContext.getInstance().refresh();
		}

		this.configuration = (ConfigSpec) SpecParser.parse(configXml);
		this.topConfigItem = this.configuration.getSelectedItems().get(0);

		String specName = this.configuration.getProp("spec");
		if (specName == null) {
			specName = AdlApplication.getInstance().getConfigProvider().getProperty("spec");
		}
		if (forceRefresh) {
			this.spec = AppContext.getInstance().loadSpec(specName);
		}
		else {
			this.spec = AppContext.getInstance().getCachedSpec(specName);
		}

		boolean success = false;
		if (this.spec != null) {
			success = true;
			this.topSpecItem = this.spec.getItem(this.topConfigItem.getId());
			if (this.topSpecItem == null) {
				throw new ServiceException("Configuration's top item '" + this.topConfigItem.getId()
					+ "'does not have a matching item in the spec.");
			}
			String parentId = this.topSpecItem.getProperty("spec");
			if (parentId != null) {
				if (forceRefresh) {
					this.parentSpec = AppContext.getInstance().loadSpec(parentId);
				}
				else {
					this.parentSpec = AppContext.getInstance().getCachedSpec(parentId);
				}
				if (this.parentSpec == null) {
					success = false;
				}
				else {
					this.topSpecItem = this.parentSpec.getItem(this.topConfigItem.getId());
				}
			}
			else {
				this.parentSpec = this.spec;
			}
		}
		return success;
	}

	private void linkConfiguration() {
		// set defaults
		if (this.configuration.getProp("configset") == null) {
			this.configuration.putProp("configset", this.configuration.getName());
		}
		if (this.configuration.getProp("quantity") == null) {
			this.configuration.putProp("quantity", "1");
		}

		SpecUtils.mergeSpecItems(this.parentSpec, this.configuration);
		SpecUtils.resolveItemQuantities(this.spec, this.parentSpec, this.topConfigItem);
	}
	
	public ConfigSpec getSpec() {
		return spec;
	}

	public void replaceConfiguration(ConfigSpec newConfig) throws ServiceException {
		Item selItem = newConfig.getSelectedItems().get(0);
		if (selItem == null || !selItem.getId().equals(topConfigItem.getId())) {
			throw new ServiceException("New configation is incompatible with old configuration.");
		}
		this.configuration = newConfig;
		topConfigItem = selItem;
	}

	public void replaceConfigurationFromXml(String configXml) throws ServiceException, IOException, ParserConfigurationException,
		SAXException
	{
		this.replaceConfiguration((ConfigSpec) SpecParser.parse(configXml));
	}

	public ConfigSpec getParentSpec() {
		return parentSpec;
	}

	public ConfigSpec getConfiguration() {
		return configuration;
	}

	public String toXml() {
		return "<?xml version=\"1.0\"?>\n" + configuration.toString();
	}

	public Item getTopSpecItem() {
		return topSpecItem;
	}

	public Item getTopConfigItem() {
		return topConfigItem;
	}
}
