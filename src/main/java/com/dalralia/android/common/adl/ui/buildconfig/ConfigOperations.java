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
   * Binds the editor's container clicks to the host activity.
   * @param activity Activity that receives the edit results.
   * @param requestCode Request code of the edit results.
   */
  public void setHostActivity(Activity activity, int requestCode);

  /**
   * @return Whether the configuration has power module slots.
   */
  public boolean hasPower();

  /**
   * Called once the configuration is shown.
   */
  public void onConfigReady();

  /**
   * @return Whether power modules can be picked now.
   */
  public boolean canPickPower();

  /**
   * @return Whether the configuration is complete and can be saved.
   */
  public boolean canSave();

  /**
   * Shows an updated configuration.
   * @param config The new configuration.
   */
  public void showConfiguration(ConfigSpec config) throws ServiceException;

  /**
   * Sets the power items.
   * @param modelItem The model item.
   */
  public void setPowerItems(Item modelItem) throws ServiceException;
}
