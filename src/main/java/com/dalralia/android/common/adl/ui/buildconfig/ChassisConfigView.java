/*
 * Handles the chassis, the top item of a build config. It works out how many copies of a chosen
 * power module the chassis needs and places them into the containers that carry the power tag. It
 * then stores a sku on the config item and decides whether the configuration may be saved.
 * getTotalPowerUsed adds the chassis base power to the draw of every container without the power
 * tag, then scales the sum by the chassis efficiency. setPowerItems turns that demand into a
 * module count, fills the power slots in layout order and only then calls setChassisSku. All
 * methods read the same containersLayout, whose children are cast to TextContainerView.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.Context;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.Collections;

import com.dalralia.android.common.catalog.Item;
import com.dalralia.android.common.catalog.SpecCopier;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.ServiceException;
import com.dalralia.android.common.util.StringUtils;

public class ChassisConfigView extends ConfigItemView implements ConfigOperations {
    private static final String logTag = LogUtil.tagFor(ChassisConfigView.class);
    public ChassisConfigView(Context context, BuildConfig buildConfig) {
        // Hands the build config's top spec item and top config item to the superclass, so
        // specItem and configItem here are the chassis-level ones.
        super(context, buildConfig, buildConfig.getTopSpecItem(), buildConfig.getTopConfigItem(), true);
    }

    /**
     * Returns the chassis base power plus the draw of the non-power containers, scaled up by the
     * efficiency percent. For example, (2 + 6) kW at 80% gives 10 kW. An efficiency of "0" makes
     * the result infinite.
     */
    private double getTotalPowerUsed() {
        double totalPower = 0.0;

        // A missing power property leaves the base at 0. A value that does not parse is logged and
        // also counts as 0.
        String propertyStr = specItem.getProperty("power");
        if (propertyStr != null) {
            try {
                totalPower = Double.parseDouble(propertyStr);
            }
            catch (NumberFormatException e) {
                LogUtil.warning(logTag, 
                        "Power value \"" + propertyStr + "\" is not a valid floating-point number.");
            }
        }

        for (int i = 0; i < containersLayout.getChildCount(); ++i) {
            TextContainerView containerView = (TextContainerView) containersLayout.getChildAt(i);
            // Only containers without the power tag add to the demand. The tagged ones are the
            // slots that setPowerItems fills.
            if (! containerView.getModel().hasPowerTag()) {
                totalPower += containerView.getModel().getTotalPower();
            }
        }

        propertyStr = specItem.getProperty("efficiency");
        if (propertyStr != null) {
            try {
                // Efficiency is parsed as a whole-number percent, so a value such as "85.5" is
                // logged and the sum is returned unscaled. A missing property also leaves the sum
                // unscaled.
                totalPower = totalPower * 100.0 / Integer.parseInt(propertyStr);
            }
            catch (NumberFormatException e) {
                LogUtil.warning(logTag, "Chassis does not have a valid efficiency property: " + propertyStr);
            }
        }

        return totalPower;
    }

    /**
     * Looks up the sku that matches the chosen power module's tags joined with commas. For
     * example, tags ac and 220 give the key "sku-ac,220". The plain "sku" property is used only
     * when the module has no tags or disable-sku-dep is set. A tag-specific key that is absent
     * does not fall back to plain "sku"; it ends in the exception below.
     */
    private void setChassisSku(Item chassis) throws ServiceException {
        String key = StringUtils.join(chassis.getTags(), ',');
        String skuKey = "disable-sku-dep";
        String skuValue = specItem.getProperty(skuKey);
        // Only the exact string "1" turns the tag-specific lookup off.
        boolean disableSkuDep = skuValue != null && skuValue.equals("1");

        String sku;
        if (! key.equals("") && ! disableSkuDep) {
            skuKey = "sku-" + key;
            sku = specItem.getProperty(skuKey);
        }
        else {
            sku = specItem.getProperty("sku");
        }

        // Both a missing sku and an empty one stop here with the spec's ERROR_ROOT_ITEM_SKU text,
        // or the built-in message when that text is absent. configItem is left unchanged.
        if (sku == null || sku.equals("")) {
            throw new ServiceException(
                    specItem.getPropertyOr(
                            "ERROR_ROOT_ITEM_SKU", 
                    "Cannot identify the type of chassis due to missing power type or incorrect configuration.  Tap Power button to add power modules before you Save.  Please try again."));
        }

        configItem.setProperty("sku", sku);
    }

    /**
     * Checks run in order and stop at the first failure; canPickPower shows a toast when it
     * fails.
     */
    @Override
    public boolean canSave() {
        if (! checkQuantity()) 
            return false;

        if (! validateContainers())
            return false;

        if (! canPickPower()) {
            return false;
        }

        return true;
    }

    /**
     * Returns only whether a power container exists; it shows nothing.
     */
    @Override
    public boolean hasPower() {
        boolean hasPowerContainer = false;
        for (int i = 0; i < containersLayout.getChildCount(); ++i) {
            TextContainerView containerView = (TextContainerView) containersLayout.getChildAt(i);
            if (containerView.getModel().hasPowerTag()) {
                hasPowerContainer = true;
                break;
            }
        }
        return hasPowerContainer;
    }

    /**
     * Scans the same way as hasPower. When no power-tagged container exists, it also shows a long
     * toast made of the spec's ERROR_INCOMPLETE_CONFIG text (or the default) followed by a note
     * naming the power modules.
     */
    @Override
    public boolean canPickPower() {
        boolean hasPowerContainer = false;
        for (int i = 0; i < containersLayout.getChildCount(); ++i) {
            TextContainerView containerView = (TextContainerView) containersLayout.getChildAt(i);
            if (containerView.getModel().hasPowerTag()) {
                hasPowerContainer = true;
                break;
            }
        }
        if (! hasPowerContainer) {
            Toast.makeText(getContext(),
                    buildConfig.getSpec().getPropOrDefault("ERROR_INCOMPLETE_CONFIG", "Missing.  Incomplete configuration.  Please add and try again.  Thank you.") + "  Power Modules(s)",
                    Toast.LENGTH_LONG).show();
        }
        return hasPowerContainer;
    }

    /**
     * Works out the module count and fills the power slots, then sets the chassis sku and reports
     * the result in a short toast. Every ServiceException thrown before the fill loop leaves the
     * containers untouched.
     */
    @Override
    public void setPowerItems(Item powerItem) throws ServiceException {
        double powerSingle = 0.0;
        double totalPower = 0;

        // A module without a power property keeps 0 and is rejected by the next check, as is an
        // explicit "0". A value that does not parse is rejected at once.
        String propertyStr = powerItem.getProperty("power");
        if (propertyStr != null) {
            try {
                powerSingle = Double.parseDouble(propertyStr);
            }
            catch (NumberFormatException e) {
                throw new ServiceException(
                        "Power module does not have a valid power property: " + propertyStr);
            }
        }

        if (powerSingle == 0.0) {
            throw new ServiceException(
                    "Power module must have a non-zero power property.");
        }

        totalPower = getTotalPowerUsed();
        // Rounds up so the modules cover the whole demand. For example, 10 kW needed with 4 kW
        // modules gives 2.5, which becomes 3.
        int numToAdd = (int)Math.ceil(totalPower / powerSingle);

        // The chassis minimum wins when it is larger. For example, a computed 1 with
        // minimumPowerModule "2" becomes 2. A minimum that does not parse throws before any
        // container changes.
        propertyStr = specItem.getProperty("minimumPowerModule");
        if (propertyStr != null) {
            try {
                int minPower = Integer.parseInt(propertyStr);
                if (minPower > numToAdd)
                    numToAdd = minPower;
            }
            catch (NumberFormatException e) {
                throw new ServiceException(
                        "Chassis does not have a valid minimumPowerModules property: " + propertyStr);
            }
        }

        int i = numToAdd;

        // Fills power containers in layout order until numToAdd is used up. Any remaining power
        // containers are cleared. If there are fewer slots, i stays positive.
        for (int j = 0; j < containersLayout.getChildCount(); ++j) {
            TextContainerView containerView = (TextContainerView) containersLayout.getChildAt(j);
            if (containerView.getModel().hasPowerTag()) {
                if (i > 0) {
                    // Each filled slot gets the result of its own SpecCopier.copyItem call,
                    // wrapped as its only item.
                    Item powerItemCopy = SpecCopier.copyItem(powerItem);
                    containerView.getModel().replaceItems(Collections.singletonList(powerItemCopy));
                }
                else {
                    containerView.getModel().clearItems();
                }
                // i drops for every power slot, filled or cleared, so it goes negative when there
                // are more slots than needed.
                --i;
            }
        }

        // Runs after the slots are filled. If it throws, the containers already hold the new
        // modules.
        setChassisSku(powerItem);

        // The toast reports numToAdd minus the modules that did not fit. For example, 5 needed
        // with 3 slots leaves i at 2 and reports 3. With 6 slots, i ends at -1 and is clamped to
        // 0, so it reports 5. The demand is shown with one decimal, such as 10.0.
        DecimalFormat df = new DecimalFormat("#0.0");
        Toast.makeText(getContext(), 
                "Success.  Current " + buildConfig.getSpec().getPropOrDefault("CONFIG", "configuration") +
                " needs a total of " + df.format(totalPower) + " kW.  Accordingly, " + 
                (numToAdd - Math.max(i, 0)) + " " + powerItem.getName() + " have been added.",
                Toast.LENGTH_SHORT).show();
    }
}
