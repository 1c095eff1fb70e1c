package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;

import com.dalralia.android.common.catalog.ConfigSpec;
import com.dalralia.android.common.catalog.Item;
import com.dalralia.android.common.util.ServiceException;

/**
 * Operations on build configurations.
 */
public interface ConfigOperations
{
  /**
   * Show Publish dialog.
   * @param activity Activity to show it on.
   * @param scope Scope id.
   */
  public void showDialogFor(final Activity activity, int scope);

  /**
   * Open quote activity.
   * @param config The config to show a quote for.
   */
  public void openQuote(ConfigSpec config) throws ServiceException;

  /**
   * Whether quote is enabled.
   * @return Whether quote is enabled.
   */
  public boolean isQuoteEnabled();

  /**
   * Whether sharing is enabled.
   * @return Whether sharing is enabled.
   */
  public boolean canShare();

  /**
   * @return Whether the current user is an admin.
   */
  public boolean isAdmin();

  /**
   * Complete ConfigSpec publish operation.
   */
  public void publishConfig();

  /**
   * Sets the power items.
   * @param modelItem The model item.
   */
  public void setPowerItems(Item modelItem) throws ServiceException;
}
