package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;
import android.widget.Toast;

import com.dalralia.android.common.catalog.Item;
import com.dalralia.android.common.catalog.SpecCopier;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;
import com.dalralia.android.common.ui.imageloader.ImageLoader;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.ServiceException;

import java.text.DecimalFormat;
import java.util.Collections;

/**
 * A concrete implementation of {@link ContainerLayout} for chassis.  A chassis
 * contains power supply units (PSUs).
 */
public class ChassisLayout extends ContainerLayout implements ConfigOperations {
    private static final String TAG = LogUtil.tagFor(ChassisLayout.class);

    /**
     * Constructs a new chassis layout with the specified configuration.
     *
     * @param activity an instance of BaseActivity
     * @param buildConfig an instance of BuildConfig
     */
    public ChassisLayout(BaseActivity activity, BuildConfig buildConfig) {
        super(activity, buildConfig,
            buildConfig.getTopSpecItem(), buildConfig.getTopConfigItem(),
            SpecUtils.parseRect(buildConfig.getTopSpecItem()
                .getProperty(ImageLoader.isLargeScreen(activity) ?
                    "ipadxywh" : "iphonexywh")),
            true, true, true, false);
    }

    /**
     * Returns the chassis's own power plus the power of every non-power slot, scaled up for
     * efficiency. For example, 2.0 kW of load at efficiency 80 gives 2.0 * 100 / 80 = 2.5 kW.
     */
    private double getTotalPowerUsed() {
        double total = 0.0;
        String powerStr = specItem.getProperty("power");
        if (powerStr != null) {
            try {
                // A missing or unparsable chassis power counts as 0 and only logs a warning.
                total = Double.parseDouble(powerStr);
            } catch (NumberFormatException ex) {
                LogUtil.warning(TAG, "Power value \"" + powerStr + "\" is not a valid "
                        + "floating-point number.");
            }
        }

        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView instanceof ContainerView) {
                ContainerView itemView = (ContainerView) childView;
                if (!itemView.getModel().hasPowerTag()) {
                    total += itemView.getModel().getTotalPower();
                }
            }
        }

        // we get total power for consumers in the chassis and now
        // we calculate the power required for AC wired to the chassis
        String effStr = specItem.getProperty("efficiency");
        if (effStr != null) {
            try {
                int eff = Integer.parseInt(effStr);
                // An efficiency of 0 parses as a valid integer and divides by zero here, giving
                // infinity or NaN instead of throwing.
                total = total * 100.0 / eff;
            } catch (NumberFormatException ex) {
                LogUtil.warning(TAG, "Chassis does not have a valid efficiency" +
                    " property: " + effStr);
            }
        }
        return total;
    }

    /**
     * Picks the chassis sku from its property "sku-" plus the item's tags joined by commas. For
     * example, tags "ac" and "hv" look up "sku-ac,hv", so tag order and spelling must match the
     * property name exactly.
     */
    private void setChassisSku(Item item) throws ServiceException {
        StringBuilder tags = new StringBuilder();
        boolean first = true;
        for (String s : item.getTags()) {
            if (!first) {
                tags.append(",");
            }
            tags.append(s);
            first = false;
        }
        // "disable-sku-dep" = "1" makes every tag combination use the plain sku
        String nebs = specItem.getProperty("disable-sku-dep");
        boolean nebsUseStd = nebs != null && nebs.equals("1");
        String sku;
        if (tags.length() == 0 || nebsUseStd) {
            sku = specItem.getProperty("sku");
        } else {
            String skurule = "sku-" + tags;
            sku = specItem.getProperty(skurule);
        }
        // An empty sku counts as missing; the thrown message can be replaced through the
        // ERROR_ROOT_ITEM_SKU property.
        if ((sku == null) || (sku.equals(""))) {
            throw new ServiceException(
                    specItem.getPropertyOr("ERROR_ROOT_ITEM_SKU",
                        "Cannot identify the type of chassis due to missing power type "
                        + "or incorrect configuration.  Tap Power button to add power "
                        + "modules before you Save.  Please try again."));
        }
        configItem.setProperty("sku", sku);
    }

    @Override
    public boolean canSave() {
        // The chassis can be saved only when the base layout is valid and it has a power slot.
        if (!(validateChildren() && canPickPower())) return false;
        return true;
    }

    @Override
    public boolean hasPower() {
        boolean hasPowerSlot = false;
        // look for a power slot
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView instanceof ContainerView) {
                ContainerView slotView = (ContainerView) childView;
                ContainerModel powerSlotConfig = slotView.getModel();
                if (powerSlotConfig.hasPowerTag()) {
                    hasPowerSlot = true;
                    break;
                }
            }
        }
        return hasPowerSlot;
    }

    /**
     * Returns true when the chassis has a power slot and otherwise shows an
     * incomplete-configuration toast.
     */
    @Override
    public boolean canPickPower() {
        boolean hasPowerSlot = false;
        // look for a power slot
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView instanceof ContainerView) {
                ContainerView slotView = (ContainerView) childView;
                ContainerModel powerSlotConfig = slotView.getModel();
                hasPowerSlot = (powerSlotConfig.hasPowerTag() == true);
                if (hasPowerSlot) break;
            }
        }

        if (!hasPowerSlot) {
            String msg = config.getSpec().getPropOrDefault(
                "ERROR_INCOMPLETE_CONFIG",
                "Missing.  Incomplete configuration.  Please add and try again.  Thank you.")+"  Power Modules(s)";
            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
        }

        return hasPowerSlot;
    }

    @Override
    public void setPowerItems(Item item) throws ServiceException {
        double ppv = 0.0;
        String powerStr = item.getProperty("power");
        if (powerStr != null) {
            try {
                ppv = Double.parseDouble(powerStr);
            } catch (NumberFormatException ex) {
                // A missing power property stays 0 and is rejected by the check below; only a
                // value that fails to parse is rejected here.
                throw new ServiceException("Power module does not " +
                        "have a valid power property: " + powerStr);
            }
        }

        if (ppv == 0.0) {
            throw new ServiceException("Power module must have a non-zero power property.");
        }

        // Add the necessary power modules to the chassis
        double tpv = getTotalPowerUsed();
        // Rounds up to whole modules. For example, 2.5 kW of load with 1.2 kW modules needs
        // ceil(2.08) = 3.
        int ppe = (int) Math.ceil(tpv / ppv);

        String minimumPowerModuleStr = specItem.getProperty("minimumPowerModule");
        if (minimumPowerModuleStr != null) {
            try {
                int minimumPowerModule = Integer.parseInt(minimumPowerModuleStr);
                // The configured minimum only raises the count and never lowers it.
                ppe = (minimumPowerModule > ppe) ? minimumPowerModule : ppe;
            } catch (NumberFormatException ex) {
                throw new ServiceException("Chassis does not have a valid" +
                    " minimumPowerModules property: " + minimumPowerModuleStr);
            }
        }

        int adders = ppe;
        // Only power slots are touched: the first ppe power slots get copies of the item, and the
        // rest are cleared.
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView instanceof ContainerView) {
                ContainerView powerView = (ContainerView) childView;
                ContainerModel powerSlotConfig = powerView.getModel();
                if (powerSlotConfig.hasPowerTag()) {
                    // Power slot
                    if (adders > 0) {
                        // set it
                        Item selection = SpecCopier.copyItem(item);
                        powerSlotConfig.replaceItems(Collections.singletonList(selection));
                    } else {
                        // we are done filling up the slots, thus bad items must be removed
                        powerSlotConfig.clearItems();
                    }
                    --adders;
                }
            }
        }

        // The sku is set after the slots are filled, and it can still throw, leaving the slots
        // already changed.
        setChassisSku(item);
        DecimalFormat decFormat = new DecimalFormat("#0.0");
        String configStr = config.getSpec().getPropOrDefault("CONFIG", "configuration");
        String msg = "Success.  Current "+configStr+" needs a total of "+decFormat.format(tpv)+" kW.  " +
            "Accordingly, "+ppe+" "+item.getName()+" have been added.";
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
