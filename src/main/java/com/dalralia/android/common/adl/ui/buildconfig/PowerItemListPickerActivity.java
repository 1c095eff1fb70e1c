/*
 * Single-choice picker that returns the id of the chosen power item to its caller.
 * collectPowerItems gathers the distinct available items of every top-level choice group whose
 * requirements include the power tag. buildOptions narrows them through PrepromptSelection and the
 * optional requiredTags extra, then wraps and sorts them, and getItems caches the result. Choosing
 * an item puts powerItemId in a RESULT_OK intent and finishes.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dalralia.android.common.catalog.Container;
import com.dalralia.android.common.catalog.Item;
import com.dalralia.android.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PowerItemListPickerActivity extends AbstractConfigOptionActivity {

    private List<String> requiredTags;
    private ConfigOption[] items;

    public static List<Item> collectPowerItems(BuildConfig buildConfig) {
        List<Item> powerItems = new ArrayList<Item>();
        // The tag defaults to "PM" when the spec lacks POWER_TAG.
        String powerCategoryId = buildConfig.getSpec().getPropOrDefault("POWER_TAG", "PM");

        for (Container topChoiceGroup : buildConfig.getTopSpecItem().getChildren()) {
            if (topChoiceGroup.getRequirements().contains(powerCategoryId)) {
                // Each group's available items come from a ContainerModel over the top spec item,
                // the top config item, the group, and the config child named by the group's id.
                for (Item availableItem : new ContainerModel(buildConfig, buildConfig.getTopSpecItem(), buildConfig.getTopConfigItem(), topChoiceGroup, buildConfig.getTopConfigItem().getChildByName(topChoiceGroup.getId())).getAvailableItems()) {
                    // If this item is not already in the list, add it.
                    boolean itemExists = false;
                    // A linear scan by id keeps the first occurrence, so an item offered by two
                    // groups appears once, in first-seen order.
                    for (Item iterate : powerItems) {
                        if (availableItem.getId().equals(iterate.getId())) {
                            itemExists = true;
                            break;
                        }
                    }
                    if (!itemExists) powerItems.add(availableItem);
                }

            }
        }
        return powerItems;
    }

    private ConfigOption[] buildOptions() {
        List<Item> containingItems = new PrepromptSelection(collectPowerItems(config)).getItems();
        // Prune by required tags, if any.
        if (requiredTags != null) {
            List<Item> prunedContainingItems = new ArrayList<Item>();
            for (Item iterate : containingItems) {
                if (iterate.matchesTags(requiredTags)) {
                    prunedContainingItems.add(iterate);
                }
            }
            containingItems = prunedContainingItems;
        }

        final ConfigOption[] options = new ConfigOption[containingItems.size()];
        for (int r = 0; r < options.length; r++) {
            Item containingItem = containingItems.get(r);
            options[r] = new ConfigOption(containingItem, null);
        }
        ConfigOption.sortOptions(options);

        return options;
    }

    @Override
    protected ConfigOption[] getItems() {
        // Options are built once config is set and then cached; a null config leaves items null.
        if (items == null && config != null) {
            items = buildOptions();
        }
        return items;
    }

    @Override
    protected void refreshList() {
    }

    @Override
    protected void onItemChanged () {
        Intent intent = new Intent();
        List<Item> selectedItems = getAdapterItems();
        // An empty selection keeps the picker open and shows a long toast; otherwise only the
        // first selected item is returned.
        if (selectedItems.size() > 0) {
            intent.putExtra("powerItemId", selectedItems.get(0).getId());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Toast.makeText(this, "You must select a power item", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These are set before super.onCreate, so they are already in place while the base class
        // creates the screen.
        setButtonBarVisible(false);
        setMaxItems(1);
        String tagsParam = getIntent().getStringExtra("requiredTags");
        if (tagsParam != null) {
            // The comma-separated extra becomes the tag list; for example, "a,b" gives tags a and
            // b.
            requiredTags = StringUtils.split(tagsParam, ',', true);
        }

        super.onCreate(savedInstanceState);
    }

}
