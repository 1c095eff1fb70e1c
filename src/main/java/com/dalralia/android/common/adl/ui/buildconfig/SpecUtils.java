/*
 * Static helpers over catalog specs: summing item power through nested containers, parsing
 * rectangles from comma lists, building a ConfigSetRegistry from Spec- entries of a string map,
 * and merging or filling realized configurations against a reference spec. Power totals recurse
 * between totalPower and itemPower, one call per container level. Merging runs from mergeSpecItems
 * into mergeItem and mergeSlot, which call each other down the item and container tree, dropping
 * realized items whose ids the spec lacks and rebuilding child lists in reference order.
 * resolveItemQuantities then sets quantities in auto-add slots and in fixed slots with a single
 * candidate.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.graphics.Rect;

import com.dalralia.android.common.catalog.Container;
import com.dalralia.android.common.catalog.ConfigSpec;
import com.dalralia.android.common.catalog.Item;
import com.dalralia.android.common.catalog.SpecCopier;
import com.dalralia.android.common.catalog.SpecParser;
import com.dalralia.android.common.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public abstract class SpecUtils
{
    private static final String                            logTag = LogUtil.tagFor(SpecUtils.class);


    /**
     * Sums itemPower times the item's quantity over every item in the container, descending
     * through child containers.
     */
    public static double totalPower(
                                             ConfigSpec spec,
                                             Container   c)
    {
        double power = 0.0;
        List<Item> items = c.getItems();
        Iterator<Item> i_iter = items.iterator();
        while (i_iter.hasNext()) {
            Item i = i_iter.next();
            // Quantity multiplies the item's whole power, including what its children add, e.g.
            // quantity 2 with own power 1.5 and children worth 0.5 adds 4.0.
            power += i.getQuantity() * itemPower(spec, i);
        }
        return power;
    }


    public static double itemPower(ConfigSpec spec, Item i)
    {
        double power = 0.0;
        // Power is read from the spec's item with the same id, not from i; spec_i is used
        // unchecked, so every item in c must exist in spec.
        Item spec_i = spec.getItem(i.getId());
        String p = spec_i.getProperty("power");
        if (p != null) {
            try {
                power += Double.parseDouble(p);
            }
            catch (NumberFormatException e) {
                LogUtil.warning(logTag, "Power value \"" + p + "\" is not a valid floating-point number.");
            }
        }
        // Children are walked from the realized item i, not from spec_i.
        for (Container c : i.getChildren()) {
            power += SpecUtils.totalPower(spec, c);
        }
        return power;
    }


    /**
     * Returns null for null input, or when the token count is neither two nor at least four.
     */
    public static Rect parseRect(String in)
    {
        Rect r = null;
        if (in != null) {
            String[] tokens = in.split(",");
            int[] i_tokens = new int[ tokens.length ];
            for (int i = 0; i < i_tokens.length; ++i) {
                try {
                    i_tokens[i] = Integer.parseInt( tokens[i].trim() );
                }
                catch (NumberFormatException e) {
                    // Unparsable tokens become 0 instead of failing, e.g. "5,x" gives left 0, top
                    // 0, right 5, bottom 0.
                    i_tokens[i] = 0;
                }
            }
            // Tokens past the fourth are ignored; "10,20,30,40" becomes left 10, top 20, right 40,
            // bottom 60.
            if (i_tokens.length >= 4) {
                r = new Rect(
                             i_tokens[0],
                             i_tokens[1],
                             i_tokens[0] + i_tokens[2],
                             i_tokens[1] + i_tokens[3]
                             );
            } else if (i_tokens.length == 2) {
                // if there are only two dimensions, assume
                // 0,0 start - that makes a right edge and a bottom edge
                r = new Rect(
                             0,
                             0,
                             i_tokens[0],
                             i_tokens[1]
                             );
            }
        }
        return r;
    }

    /**
     * Reads only keys starting with Spec-; each value is parsed as an XML spec and kept if no
     * caller spec is given or the caller spec passes containsAllItems.
     */
    public static ConfigSetRegistry parseSpecs(ConfigSpec caller_spec, Map<String, String> extras)
    {
        ConfigSetRegistry specs = new ConfigSetRegistry();

        for (Entry<String, String> e : extras.entrySet()) {
            if ( ! e.getKey().startsWith("Spec-")) {
                continue;
            }
            String xml_spec = e.getValue();
            if (xml_spec.startsWith("%3C")) {
                try {
                    // Decodes as UTF-8; URLDecoder also turns a plus sign into a space.
                    xml_spec = URLDecoder.decode(xml_spec, "utf-8");
                }
                catch (UnsupportedEncodingException e1) {
                    // this can't happen - we want to scream loudly if it does
                    throw new RuntimeException(e1);
                }
            }
            try {
                // A parse result that is not a ConfigSpec throws ClassCastException, which the
                // catch below logs like any parse failure, so a bad entry skips only itself.
                ConfigSpec s = (ConfigSpec) SpecParser.parse(xml_spec);

                // if a caller spec was specified then only add in the
                // spec if it's compatible with the caller spec.
                // otherwise add everything in the configset.
                if (caller_spec == null || containsAllItems(caller_spec, s)) {
                    specs.addSpec(s);
                }
            }
            catch (Exception ex) {
                LogUtil.warning(logTag, "Unable to parse spec named " + e.getKey() + ": " + ex.toString());
            }
        }

        // Sets and specs are sorted on insert, so the iteration order of extras only affects the
        // order of equal names.
        return specs;
    }

    /**
     * Keeps only realized items whose id sc knows, merging each against sc's item, then copies
     * ref's name onto rt; ref supplies only that name.
     */
    private static void mergeSlot(ConfigSpec sc, Container ref, Container rt)
    {
        List<Item> new_kept = new ArrayList<Item>();
        Iterator<Item> i_iter = rt.getItems().iterator();
        while (i_iter.hasNext()) {
            Item rti = i_iter.next();
            // Items are looked up in the whole spec sc by id, not among ref's own items.
            Item spec_i = sc.getItem(rti.getId());
            if (spec_i != null) {
                mergeItem(sc, spec_i, rti);
                new_kept.add(rti);
            }
        }
        // The list is cleared and refilled instead of edited while iterating, so surviving items
        // keep their realized order.
        rt.clearItems();
        Iterator<Item> ki = new_kept.iterator();
        while (ki.hasNext()) {
            rt.addItem(ki.next());
        }
        // copy the name over
        rt.setName(ref.getName());
    }

    private static void mergeItem(ConfigSpec sc, Item ref, Item rt)
    {
        List<Container> new_kept = new ArrayList<Container>();
        Iterator<Container> ref_iter = ref.getChildren().iterator();
        while (ref_iter.hasNext()) {
            Container ref_c = ref_iter.next();
            // Realized children are matched to reference children by passing ref_c's id to
            // getChildByName.
            Container rt_c = rt.getChildByName( ref_c.getId() );
            if (rt_c == null) {
                // we didn't have this slot in the realized config, take the reference version
                rt_c = SpecCopier.copyContainer(ref_c);
            } else {
                // be sure to keep names in sync
                rt_c.setName(ref_c.getName());
            }
            // Recurses into freshly copied slots too, so their items are also filtered against sc.
            mergeSlot(sc, ref_c, rt_c);
            new_kept.add(rt_c);
        }
        // Realized children with no reference counterpart are dropped here, and the rest follow
        // ref's order.
        rt.clearChildren();
        Iterator<Container> ki = new_kept.iterator();
        while (ki.hasNext()) {
            rt.addChild(ki.next());
        }

        rt.setName(ref.getName());
        // sku is overwritten only when ref has one; otherwise the realized sku stays.
        String sku = ref.getProperty("sku");
        if (sku != null) {
            rt.setProperty("sku", sku);
        }
        // Quantity defaults to 1 only when missing; an existing value is kept.
        if (rt.getProperty("quantity") == null) {
            rt.setProperty("quantity", "1");
        }
    }

    /**
     * Results in rt having all of sc's metadata applied to it.
     * Removes all items from rt that are not in sc.
     */
    public static void mergeSpecItems(ConfigSpec sc, ConfigSpec rt)
    {
        // Same filtering as mergeSlot but at the spec's top level, matching items across the whole
        // of sc by id.
        List<Item> new_kept = new ArrayList<Item>();
        Iterator<Item> i_iter = rt.getItems().iterator();
        while (i_iter.hasNext()) {
            Item rti = i_iter.next();
            Item spec_i = sc.getItem(rti.getId());
            if (spec_i != null) {
                mergeItem(sc, spec_i, rti);
                new_kept.add(rti);
            }
        }
        rt.clearItems();
        Iterator<Item> ki = new_kept.iterator();
        while (ki.hasNext()) {
            rt.addItem(ki.next());
        }
    }

    /**
     * parentSpec must have configItem's item and a child for each of configItem's containers, or
     * this throws a NullPointerException.
     */
    public static void resolveItemQuantities(
                                                final ConfigSpec sc,
                                                final ConfigSpec parentSpec,
                                                final Item      configItem
    )
    {
        Item specItem = parentSpec.getItem( configItem.getId() );
        Iterator<Container> ci = configItem.getChildren().iterator();
        while (ci.hasNext()) {
            Container configContainer = ci.next();
            // Spec slots are matched by the config container's id.
            Container specContainer = specItem.getChildByName( configContainer.getId() );
            // container names are important!
            if ( specContainer.getName().equals( sc.getPropOrDefault("CONTAINER_AUTO_ADD","Transceiver") ) ) {
                // auto-add slots are refilled with the first matching item
                configContainer.clearItems();

                // With min 0 or max 0 the slot stays empty after the clear above.
                if ( specContainer.getMinItems() > 0 && specContainer.getMaxItems() > 0 ) {
                    // The first candidate from findItems fills the slot, so that list's order
                    // decides which item is used.
                    List<Item> candidates = parentSpec.findItems( specContainer.getRequirements() );
                    if ( candidates.size() > 0 ) {
                        Item auto_i = candidates.get(0);
                        auto_i = SpecCopier.copyItem(auto_i);
                        // With max 1 the copied quantity is left as it was; with max 4 it becomes
                        // "4".
                        if ( specContainer.getMaxItems() > 1 ) {
                            // use the slot's maximum as the quantity
                            auto_i.setProperty("quantity", "" + specContainer.getMaxItems());
                        }
                        configContainer.addItem(auto_i);
                    }
                }
            } else {
                // if there is only one possible candidate for the slot,
                // assume the user will always want to have min of those
                if ( specContainer.getMinItems() > 0 &&
                         specContainer.getMinItems() == specContainer.getMaxItems() )
                {
                    List<Item> candidates = parentSpec.findItems( specContainer.getRequirements() );
                    // Applied only for exactly one candidate; zero or several leave the slot as it
                    // is.
                    if ( candidates.size() == 1 ) {
                        Item candidate_i = candidates.get(0);
                        // If the slot already starts with that candidate, only its quantity is set
                        // and any other items stay; otherwise the slot is replaced by one copy.
                        // Quantity is max, equal to min here, e.g. min and max 2 give "2".
                        if ( configContainer.getItems().size() > 0 && configContainer.getFirstItem().getId().equals( candidate_i.getId() ) )
                        {
                            configContainer.getFirstItem().setProperty("quantity", "" + specContainer.getMaxItems() );
                        } else {
                            Item c = SpecCopier.copyItem(candidate_i);
                            c.setProperty("quantity", "" + specContainer.getMaxItems() );
                            configContainer.clearItems();
                            configContainer.addItem(c);
                        }
                    }
                }
            }
        }
    }


    public static boolean hasSpecs(ConfigSpec sc)
    {
        // Returns true on the first selected item with a non-empty spec property.
        Iterator<Item> i_iter = sc.getSelectedItems().iterator();
        while (i_iter.hasNext()) {
            Item i = i_iter.next();
            String spec = i.getProperty("spec");
            if (spec != null && ! spec.equals("")) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsAllItems(ConfigSpec caller, ConfigSpec candidate)
    {
        // Every selected candidate item must exist in caller with an equal name; unselected items
        // are not checked, and an empty selection passes.
        Iterator<Item> i_iter = candidate.getSelectedItems().iterator();
        while (i_iter.hasNext()) {
            Item i_candidate = i_iter.next();
            Item i_caller = caller.getItem( i_candidate.getId() );
            if (i_caller == null || ! i_caller.getName().equals( i_candidate.getName() )) {
                return false;
            }
        }
        return true;
    }
}
