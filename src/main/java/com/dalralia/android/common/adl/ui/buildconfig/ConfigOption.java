/*
 * Wraps a spec Item as a selectable option with a quantity, seeding both the selection and the
 * quantity from an optional config item. Options sort by label, then SKU, then id, and filtering
 * matches on label or SKU.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import java.text.Collator;
import java.util.Arrays;

import com.dalralia.android.common.catalog.Item;
import com.dalralia.android.common.util.StringUtils;

public class ConfigOption {

    private Item item;
    private boolean selected;
    private int quantity;

    /**
     * The option is selected exactly when a config item is given. The quantity defaults to 1 and
     * takes the config's "quantity" property when it parses: "3" gives 3, while "x" quietly leaves
     * 1.
     */
    public ConfigOption(Item item, Item config){
        this.item = item;
        this.selected = (config != null);
        this.quantity = 1;
        if (config != null){
            String qty = config.getProperty("quantity");
            if (qty != null){
                try{
                    this.quantity = Integer.parseInt(qty);
                }
                catch (NumberFormatException err){}
            }
        }
    }

    public static void sortOptions(ConfigOption[] options){
        Arrays.sort(options, new ConfigOptionComparator());
    }

    /**
     * A null other returns -1, which places null after this option. Labels and SKUs use a
     * default-locale Collator without decomposition, and the final tie-break on id is plain
     * String.compareTo.
     */
    public int compareWith(ConfigOption other){
        if (other == null){
            return -1;
        }
        Collator instance = Collator.getInstance();
        instance.setDecomposition(Collator.NO_DECOMPOSITION);
        int cmp = instance.compare(this.getLabel(), other.getLabel());
        if (cmp == 0){
            cmp = instance.compare(this.getSku(), other.getSku());
            if (cmp == 0){
                cmp = this.getId().compareTo(other.getId());
            }
        }
        return cmp;
    }

    public String getId(){
        return item.getId();
    }

    public void setQuantity(int quantity){
        this.quantity = quantity;
    }

    public void setSelected(boolean selected){
        this.selected = selected;
    }

    /**
     * A null or empty filter matches every option; otherwise the filter must be contained in the
     * label or the SKU.
     */
    public boolean matchesFilter(String filter){
        return (filter == null || filter.equals("") ||
                StringUtils.contains(getLabel(), filter) ||
                StringUtils.contains(getSku(), filter));
    }

    /**
     * A missing name becomes "", so the collator and the filter never receive null.
     */
    public String getLabel(){
        String name = this.item.getName();
        return (name == null) ? "" : name;
    }

    public String getSku(){
        String sku = this.item.getProperty("sku");
        return (sku == null) ? "" : sku;
    }

    public boolean isSelected(){
        return this.selected;
    }

    public void toggleSelected(){
        this.selected = !this.selected;
    }

    public Item getItem(){
        return this.item;
    }

    public int getQuantity(){
        return this.quantity;
    }

    @Override
    public String toString(){
        return item.getName();
    }
}
