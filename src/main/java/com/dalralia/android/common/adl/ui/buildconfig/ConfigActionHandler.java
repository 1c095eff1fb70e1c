/*
 * Runs the user's actions on configuration specs for its hosting activity: publishing, deleting,
 * opening the editor or quote screens, emailing CSV exports or share links, and creating or
 * deleting external configs. Several members share state: the current scope, the selected
 * configName and a lazily built local tree, which later dialog callbacks read back. Confirmed
 * actions take two steps: a method sets configName and calls activity.showDialog with an id, the
 * activity hands that id to createDialog and prepareDialog, and the listeners then call
 * publishConfig or deleteConfig. Background work goes through startTask, and saveState and
 * restoreState carry scope and configName across activity recreation.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;
import com.dalralia.android.common.adl.ui.activity.BaseListActivity;
import com.dalralia.android.common.adl.ui.activity.BaseTabActivity;
import com.dalralia.android.common.catalog.ConfigSpec;
import com.dalralia.android.common.catalog.Container;
import com.dalralia.android.common.catalog.Item;
import com.dalralia.android.common.catalog.SpecCopier;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.ServiceException;
import com.dalralia.android.common.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * This class handles all the actions on a configuration.  It also contains many
 * information and status methods that allow the UI to change based on the current
 * status.
 */
public class ConfigActionHandler {
	static final String TAG = LogUtil.tagFor(ConfigActionHandler.class);
	

	/**
	 * Scope of the selection; 1 picks the locally parsed tree from getConfigTree, and any other
	 * value picks the remote tree, and most can* checks also require 1.
	 */
	private int scope;

	/**
	 * Cache filled by getConfigTree; set back to null by clearCachedTree and after a delete in
	 * scope 1, so the next read parses again.
	 */
	private ConfigSetRegistry configTree;
	
	/**
	 * Package-private so the dialog listeners can call showDialog on the same activity.
	 */
	Activity activity;
	/**
	 * Name of the config that the pending dialog or action targets; set by openQuote, openEditor,
	 * shareConfig, confirmDelete and emailShareLink, and read by the dialog texts and
	 * findSelectedConfig.
	 */
	String configName;
	private Screen adlSession;
	
	/**
	 * Scope stays 0 until setScope or restoreState runs, so a new handler looks in the remote tree
	 * until then.
	 */
	public ConfigActionHandler(Activity activity, Screen adlSession) {
		this.activity = activity;
		this.adlSession = adlSession;
	}

	final void showPublishedToast() {
		Toast.makeText(activity, "Configuration has been published.", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Drops the local cache in scope 1 so the deleted spec is not shown again; an editor activity
	 * closes because its config is gone, while a list activity reloads in place.
	 */
	final void showDeletedToast() {
		Toast.makeText(activity.getBaseContext(), "Configuration has been deleted.", Toast.LENGTH_SHORT).show();
		if (scope == 1) {
			configTree = null;
		}
		if (activity instanceof EditConfigActivity) {
			activity.finish();
		} else if (activity instanceof ConfigListActivity) {
			((ConfigListActivity) activity).reloadList();
		}
	}	

	/**
	 * Writes one CSV row for the item, then recurses depth-first into each child container's
	 * items, passing the running id along. Example: item A with one child B, starting at 1, gives
	 * A id 1 and B id 2 and returns 3, the next unused id.
	 */
	private int appendConfigRows(StringBuilder b, Item item, int nextId) {
		b.append(nextId);
		++nextId;
		b.append(",");
		b.append(StringUtils.csvQuote(item.getName()));
		b.append(",");
		b.append(StringUtils.csvQuote(item.getProperty("sku")));
		b.append(",");
		b.append(item.getQuantity());
		b.append("\n");
		for (Container container : item.getChildren()) {
			for (Item childItem : container.getItems()) {
				nextId = appendConfigRows(b, childItem, nextId);
			}
		}
		return nextId;
	}

    /**
     * The share message does not use configName, so nothing has to be refreshed before the dialog
     * is shown again.
     */
    private void prepareShareDialog(Dialog dialog) {
    }

    /**
     * Android reuses the dialog built on the first showDialog for an id, so the message is rebuilt
     * here because configName may have changed since.
     */
    private void prepareOverwriteDialog(Dialog dialog) {
        String configLabel = AppContext.getInstance().getCurrentSpec()
                .getPropOrDefault("CONFIG", "Configuration");
        ((AlertDialog)dialog).setMessage("There is already a " + configLabel + " named " + configName + ".  Overwrite it?");
    }

    /**
     * Rewrites the reused delete dialog so that it names the current configName.
     */
    private void prepareDeleteDialog(Dialog dialog) {
        ((AlertDialog)dialog).setMessage("Delete config " + configName + "?");
    }

    /**
     * License check that gates emailing, sharing, deleting and the external actions; when it
     * returns false the calling method does nothing more.
     */
    private boolean confirmAdlAccess() {
    	return AdlApplication.getInstance().checkLicenseFeature(activity, adlSession);
    }

    /**
     * Yes goes to PublishConfirmListener, which first checks the remote tree for an existing
     * config of that name; No only cancels.
     */
    private Dialog createShareDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(AppContext.getInstance().getCurrentSpec().getPropOrDefault(
                "CONFIRM_SHARE_CONFIG",
                "Only valid, approved templates are in best-practice shared configs.\nAre you sure you want to " +
                "share this config as a best-practice template?")).
        setPositiveButton("Yes", new PublishConfirmListener(this)).
        setNegativeButton("No", new ShareCancelListener(this));
        return builder.create();
    }

    /**
     * Built once for id 1002; Yes publishes over the existing config and No cancels.
     */
    private Dialog createOverwriteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String configLabel = AppContext.getInstance().getCurrentSpec()
                .getPropOrDefault("CONFIG", "Configuration");
        builder.setMessage("There is already a " + configLabel + " named " + configName + ".  Overwrite it?").
        setPositiveButton("Yes", new OverwriteConfirmListener(this)).
        setNegativeButton("No", new OverwriteCancelListener(this));
        return builder.create();
    }

    /**
     * Looks up the config named by configName in the tree chosen by scope and runs a
     * SaveConfigAction under the title "Publishing"; an unknown name only shows a toast.
     */
    final void publishConfig() {
        ConfigSpec config = findSelectedConfig();
        if (config != null) {
            startTask(new SaveConfigAction(scope, config), "Publishing");
        } else {
            Toast.makeText(activity, "Could not find " + configName, Toast.LENGTH_SHORT).show();
        }
    }

    private Dialog createDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Delete " + configName + "?").
        setPositiveButton("Yes", new DeleteConfirmListener(this)).
        setNegativeButton("No", new CancelClickListener(this));
        return builder.create();
    }

    /**
     * Same lookup as publishConfig, but runs a DeleteConfigAction; showDeletedToast is the
     * counterpart shown once the delete finishes.
     */
    final void deleteConfig() {
        ConfigSpec config = findSelectedConfig();
        if (config != null) {
            startTask(new DeleteConfigAction(scope, config), "Deleting");
        } else {
            Toast.makeText(activity, "Could not find " + configName, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Scope 1 reads the cached local tree, and any other scope reads the remote tree fresh.
     */
    private ConfigSpec findSelectedConfig() {
        ConfigSetRegistry tree = scope == 1 ? getConfigTree() : getRemoteTree();
        return tree.findSpec(configName);
    }


	public int getScope() {
		return scope;
	}
	public void setScope(int scope) {
		this.scope = scope;
	}


	/**
	 * Ids 1001 share, 1002 overwrite and 1003 delete must match those used in createDialog and the
	 * showDialog calls; any other id is ignored.
	 */
	protected void prepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 1001:
                prepareShareDialog(dialog);
                break;
            case 1002:
                prepareOverwriteDialog(dialog);
                break;
            case 1003:
                prepareDeleteDialog(dialog);
                break;
        }
    }


	/**
	 * Keys must match those read in restoreState.
	 */
	public void saveState(Bundle state) {
		state.putInt("scope", scope);
		state.putString("selectedConfigName", configName);
	}



	/**
	 * The three base activity types are checked one by one to reach runTask; any other activity
	 * makes this throw IllegalStateException.
	 */
	public void startTask(ConfigAction action, String progressTitle) {
		if (activity instanceof BaseActivity) {
			((BaseActivity)activity).runTask(action, progressTitle);
		} else if (activity instanceof BaseListActivity) {
			((BaseListActivity)activity).runTask(action, progressTitle);
		} else if (activity instanceof BaseTabActivity) {
			((BaseTabActivity)activity).runTask(action, progressTitle);
		} else {
			throw new IllegalStateException("Cannot start task from activity " + activity);
		}
	}


	/**
	 * Each spec is serialized with its own XML declaration, and specs are joined by a
	 * "\n!*!*!*!\n" separator line. Example: two specs give declaration plus spec one, the
	 * separator, then declaration plus spec two, all in one configXml extra.
	 */
	public void openQuoteXmlList(ConfigSet configSets) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < configSets.getSpecs().length; i++) {
            if (i > 0) {
                b.append("\n!*!*!*!\n");
            }
            ConfigSpec spec = configSets.getSpecs()[i];
            b.append("<?xml version=\"1.0\"?>\n" + spec.toString());
        }

		Intent intent = new Intent(activity, QuoteConfigActivity.class);
		intent.putExtra("configXml", b.toString());

		activity.startActivity(intent);
	}
	
	/**
	 * Records the name as the selection, then passes the spec's XML and the screen key to the
	 * quote screen.
	 */
	public void openQuote(ConfigSpec configSpec) {
        configName = configSpec.getName();
        String configXml = "<?xml version=\"1.0\"?>\n" + configSpec.toString();

        Intent intent = new Intent(activity, QuoteConfigActivity.class);
        intent.putExtra("configXml", configXml);
        intent.putExtra("adlScreen", adlSession.getKey());
        activity.startActivity(intent);
	}


	/**
	 * A null name falls back to the NEW_CONFIG_SET property or its default, and scope and set name
	 * go to whichever screen opens.
	 */
	public void startConfigSet(String newName) throws ServiceException {
        if (newName == null) {
            newName = AppContext.getInstance().getCurrentSpec()
                    .getPropOrDefault("NEW_CONFIG_SET", "New-Config-Set");
        }
        List<Item> topItems = AppContext.getInstance().getCurrentSpec().getSelectedItems();
        // The current spec's selected items serve as top items; with none the user gets a toast
        // and nothing opens.
        if (topItems.size() <= 0) {
            Toast.makeText(activity, "Spec must have at least one item with top attribute set to \"1\".", Toast.LENGTH_SHORT).show();
        } else if (topItems.size() < 1) {
            // This should always be caught by above check
            throw new ServiceException("Spec must have at least one item with top attribute set to \"1\".");
        } else if (topItems.size() == 1) {
            // A single top item with no "spec" property is wrapped in a new config and opened
            // straight in the editor; with that property, the chooser loads the item's spec URL
            // instead.
            String singleItemSpecUrl = topItems.get(0).getProperty("spec");
            if (singleItemSpecUrl == null) {
                String configXml = "<?xml version=\"1.0\"?>\n" +
                        SpecCopier.newConfigWithItem(AppContext.getInstance().getCurrentSpec(), topItems.get(0)).toString();
                Intent intent = new Intent(activity, EditConfigActivity.class);
                intent.putExtra("configXml", configXml);
                intent.putExtra("adlScreen", adlSession.getKey());
                intent.putExtra("scope", scope);
                intent.putExtra("configSetName", newName);
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(activity, ChooseTopItemActivity.class);
                intent.putExtra("specUrl", singleItemSpecUrl);
                intent.putExtra("adlScreen", adlSession.getKey());
                intent.putExtra("scope", scope);
                intent.putExtra("configSetName", newName);
                activity.startActivity(intent);
            }
        } else {  // topItems.size() > 1
            // Multiple top items, means we always show the child list
            String specUrl = AdlApplication.getInstance().getConfigProvider().getProperty("spec");
            // With several top items the chooser uses the config provider's "spec" property rather
            // than an item's own URL.
            Intent intent = new Intent(activity, ChooseTopItemActivity.class);
            intent.putExtra("specUrl", specUrl);
            intent.putExtra("adlScreen", adlSession.getKey());
            intent.putExtra("scope", scope);
            intent.putExtra("configSetName", newName);
            activity.startActivity(intent);
        }
	}


	/**
	 * Returns null for an unknown id.
	 */
	public Dialog createDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 1001:
                dialog = createShareDialog();
                break;
            case 1002:
                dialog = createOverwriteDialog();
                break;
            case 1003:
                dialog = createDeleteDialog();
                break;
            default:
                dialog = null;
        }
        return dialog;
	}


	/**
	 * Forces the next getConfigTree call to parse again.
	 */
	public void clearCachedTree() {
		configTree = null;
	}


	public void onResume() {
	}


	public void onPause() {
	}

	

	/**
	 * Scope defaults to 1 when the bundle lacks it, and configName stays null if it was never
	 * saved.
	 */
	public void restoreState(Bundle savedInstanceState) {
        setScope(savedInstanceState.getInt("scope", 1));
        configName = savedInstanceState.getString("selectedConfigName");
	}



	/**
	 * After a quoted header row, each spec adds a "Config Name" row and a "Config Quantity" row
	 * padded with ",," to four columns, then its item rows; the attachment is named after the set.
	 */
	public void emailCsvList(ConfigSet configSets) {
        if (confirmAdlAccess()) {
            StringBuilder b = new StringBuilder();

            b.append("\"itemid\",\"name\",\"sku\",\"quantity\"\n");

            for (ConfigSpec spec : configSets.getSpecs()) {
                b.append(StringUtils.csvQuote("Config Name"));
                b.append(",");
                b.append(StringUtils.csvQuote(spec.getName()));
                b.append(",,\n");
                b.append(StringUtils.csvQuote("Config Quantity"));
                b.append(",");
                b.append(spec.getProp("quantity"));
                b.append(",,\n");
                // Item ids restart at 1 for each spec in the set.
                int nextId = 1;
                for (Item childItem : spec.getItems()) {
                    nextId = appendConfigRows(b, childItem, nextId);
                }
            }

            String subject = AppContext.getInstance().getCurrentSpec().getPropOrDefault("CONFIG_EMAIL_SUBJECT", "Product Config");
            String configLabel = AppContext.getInstance().getCurrentSpec()
            	.getPropOrDefault("CONFIG", "configuration");
            String message = "You have received a " + configLabel + " set to review";
            AdlApplication.getInstance().getActivityRouter().sendEmailWithAttachment(activity, subject, message, configSets.getName() + ".csv", b.toString(), "text/csv", "config");
        }		
	}


	/**
	 * Records the name as the selection and opens the editor with the spec's XML and the screen
	 * key.
	 */
	public void openEditor(ConfigSpec configSpec) {
        configName = configSpec.getName();
        String configXml = "<?xml version=\"1.0\"?>\n" + configSpec.toString();

        Intent intent = new Intent(activity, EditConfigActivity.class);
        intent.putExtra("adlScreen", adlSession.getKey());
        intent.putExtra("configXml", configXml);
        intent.putExtra("adlScreen", adlSession.getKey());
        activity.startActivity(intent);
	}


	/**
	 * Parsed once and then cached; the current spec is passed only when SpecUtils.hasSpecs is
	 * false, otherwise null, along with the user-data properties.
	 */
	public ConfigSetRegistry getConfigTree() {
        if (configTree == null) {
            ConfigSpec currentSpec = AppContext.getInstance().getCurrentSpec();
            configTree = SpecUtils.parseSpecs(SpecUtils.hasSpecs(currentSpec) ? null : currentSpec,
                    AdlApplication.getInstance().getUserData().getProperties());
        }
        return configTree;
	}

	/**
	 * Only records the name and shows the share dialog; publishing happens later from its
	 * listener.
	 */
	public void shareConfig(ConfigSpec spec) {
        if (confirmAdlAccess()) {
            configName = spec.getName();
            activity.showDialog(1001);
        }
	}

	/**
	 * Not cached; each call asks the config model again.
	 */
	public ConfigSetRegistry getRemoteTree() {
		return AppContext.getInstance().getConfigModel().getConfig();
	}


	/**
	 * The link uses the WEB_CONFIG_TOOL property or its default as base, with query parameters f,
	 * a, m and c, each UTF-8 encoded; the message names the sender by user name and profile email.
	 */
	public void emailShareLink(ConfigSpec spec) {
        try {
            if (confirmAdlAccess()) {
                ConfigSpec curSpec = AppContext.getInstance().getCurrentSpec();
                configName = spec.getName();

                String subject = curSpec.getPropOrDefault("CONFIG_EMAIL_SUBJECT", "Product Config");
                String configUrl = curSpec.getPropOrDefault("WEB_CONFIG_TOOL",
                            "http://webtool.example/public/sell/sellconfig.php") + "?" +
                        "f=" + URLEncoder.encode(AdlApplication.getInstance().getConfig().getParam("fmaccount"), "utf-8") + "&" +
                        "a=" + URLEncoder.encode(AdlApplication.getInstance().getConfig().getParam("fmapp"), "utf-8") + "&" +
                        "m=" + URLEncoder.encode(AdlApplication.getInstance().getProfile().getString("mobile",""), "utf-8") + "&" +
                        "c=" + URLEncoder.encode(spec.getName(), "utf-8");
                String configLabel = curSpec.getPropOrDefault("CONFIG", "configuration");
                String message = "You have received a " + configLabel + " to review from " +
                        AdlApplication.getInstance().getUserData().getUserName() +
                        " (" +    AdlApplication.getInstance().getProfile().getString("email", "") + ")" +
                        "\n\nPlease go to the following URL  to view and modify the "  + configLabel + " to match your business needs." +
                        "\n\n" + configUrl;
                AdlApplication.getInstance().getActivityRouter().sendEmail(activity, subject, message, "config");
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new RuntimeException(e);
        }		
	}


	/**
	 * Single-spec export: an unquoted header, then item rows numbered from 1, attached as the
	 * spec's name plus ".csv".
	 */
	public void emailCsv(ConfigSpec spec) {
        if (confirmAdlAccess()) {
            StringBuilder b = new StringBuilder();

            int nextId = 1;
            b.append("itemid,name,sku,quantity\n");
            for (Item childItem : spec.getItems()) {
                nextId = appendConfigRows(b, childItem, nextId);
            }

            String subject = AppContext.getInstance().getCurrentSpec().getPropOrDefault("CONFIG_EMAIL_SUBJECT", "Product Config");
            String configLabel = AppContext.getInstance().getCurrentSpec()
            	.getPropOrDefault("CONFIG", "configuration");
            String message = "You have received a " + configLabel + " to review";
            AdlApplication.getInstance().getActivityRouter().sendEmailWithAttachment(activity, subject, message, spec.getName() + ".csv", b.toString(), "text/csv", "config");
        }		
	}


	/**
	 * Only the exact value "1" enables quoting; null or any other text disables it.
	 */
	public boolean isQuoteEnabled() {
		String value = AdlApplication.getInstance().getConfigProvider().getProperty("enablequote");
		return value != null && value.equals("1");
	}


	/**
	 * Only records the name and shows the delete dialog; the delete itself runs from its Yes
	 * listener.
	 */
	public void confirmDelete(ConfigSpec spec) {
        if (confirmAdlAccess()) {
        	configName = spec.getName();
            activity.showDialog(1003);
        }
	}


	public boolean isCreateDisabled() {
		// When createconfigdisabled is set to 1, creating configs is only available to admins.
		String value = adlSession.getParam("createconfigdisabled");
		return value != null && value.equals("1");
	}


	/**
	 * Runs a CreateExternalAction with the current scope on the given spec once the license check
	 * passes.
	 */
	public void createExternalConfig(ConfigSpec spec) {
        if (confirmAdlAccess()) {
            startTask(new CreateExternalAction(scope, spec), "Creating External Config");
        }
	}

	

	// UI actions
	
	public boolean isAlwaysAvailable() {
		return true;
	}

	
	
	/**
	 * The role name comes from the ADMIN_ROLE property, and is "admin" when that is missing or
	 * there is no current spec.
	 */
	public boolean isAdmin() {
		String adminRole = "admin";
		if (AppContext.getInstance().getCurrentSpec() != null) {
			adminRole = AppContext.getInstance().getCurrentSpec().getPropOrDefault("ADMIN_ROLE", "admin");
		}
		return AdlApplication.getInstance().getUserData().hasRole(adminRole);
	}
	
	
	// Conditions for creating config
	public boolean canCreate() {
		// Needs scope 1, an admin or creation not disabled, and fewer than 50 local specs; 49
		// specs allow one more, 50 do not.
		return scope == 1 &&
			(isAdmin() || !isCreateDisabled()) &&
			getConfigTree().countSpecs() < 50;
	}
	
	
	/**
	 * Needs scope 1, a CONFIG_DELETE_EXTERNAL property and a non-empty externalid on the spec;
	 * selectedSpec must not be null once scope is 1.
	 */
	public boolean canDeleteExternal(ConfigSpec selectedSpec) {
		
		return scope == 1 &&
			AppContext.getInstance().getCurrentSpec().getProp("CONFIG_DELETE_EXTERNAL") != null &&
			selectedSpec.getProp("externalid") != null &&
			!selectedSpec.getProp("externalid").equals("");
	}


	/**
	 * Runs a DeleteExternalAction with the current scope on the given spec once the license check
	 * passes.
	 */
	public void deleteExternalConfig(ConfigSpec spec) {
        if (confirmAdlAccess()) {
            startTask(new DeleteExternalAction(scope, spec), "Deleting External Config");
        }
	}


	/**
	 * Only the exact value "1" of the configcollaboration parameter enables collaboration.
	 */
	public boolean isCollaborationEnabled() {
		String value = AdlApplication.getInstance().getConfig().getParam("configcollaboration");
		return value != null && value.equals("1");
	}
	
	public boolean isCollaborationAvailable() {
		return	isCollaborationEnabled();
	}
	
	
	/**
	 * Needs scope 1, fewer than 50 specs in the remote tree and an admin user.
	 */
	public boolean canShare() {
		return scope == 1 &&
			getRemoteTree().countSpecs() < 50 &&
			isAdmin();
	}


	/**
	 * True in scope 1 for anyone, and in other scopes only for admins.
	 */
	public boolean isTopScopeOrAdmin() {
		return scope == 1 || isAdmin();
	}

	
	/**
	 * Only the presence of CONFIG_CREATE_EXTERNAL matters here, not its value.
	 */
	public boolean canCreateExternal() {
		return
			scope == 1 &&
			AppContext.getInstance().getCurrentSpec().getProp("CONFIG_CREATE_EXTERNAL") != null;
	}
	

	/**
	 * Splits the property on "|"; with three or more parts the first is the label, so "Send|x|y"
	 * gives "Send", while fewer parts or no property give the default.
	 */
	public String getCreateExternalLabel() {
		String value = AppContext.getInstance().getCurrentSpec().getProp("CONFIG_CREATE_EXTERNAL");
		if (value != null) {
			String[] props = value.split("[|]");
			if (props.length >= 3) {
				return props[0];
			}
		}
		return "Create External";
	}


	/**
	 * Same parsing as getCreateExternalLabel, applied to CONFIG_DELETE_EXTERNAL.
	 */
	public String getDeleteExternalLabel() {
		String value = AppContext.getInstance().getCurrentSpec().getProp("CONFIG_DELETE_EXTERNAL");
		if (value != null) {
			String[] props = value.split("[|]");
			if (props.length >= 3) {
				return props[0];
			}
		}
		return "Delete External";
	}
}
