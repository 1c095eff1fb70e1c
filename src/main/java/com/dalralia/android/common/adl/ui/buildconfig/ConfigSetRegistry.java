/*
 * Groups specs into ConfigSets chosen by each spec's configset property, keeping a Collator-sorted
 * array of sets and a name-to-set map that every change updates together. addSpec creates a set
 * the first time a name is used, and removeSpec drops a set once it holds no specs. A spec with no
 * configset property is given one equal to its own name, so removeSpec can find its set later.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import com.dalralia.android.common.catalog.ConfigSpec;

import java.text.Collator;
import java.util.HashMap;
import java.util.Map;

public class ConfigSetRegistry
{
    private ConfigSet[]           sets        = new ConfigSet[0];
    private Map<String, ConfigSet> sets_by_name = new HashMap<String, ConfigSet>();

    private void removeSet(ConfigSet s)
    {
        boolean removed = false;
        // Assumes s is present: newSets is one slot shorter, so an absent name would make the copy
        // loop run past its end, and an empty registry would give a negative array size.
        ConfigSet[] newSets = new ConfigSet[ this.sets.length - 1 ];
        int j = 0;
        for (int i = 0; i < this.sets.length; ++i) {
            // Sets are matched by name, and only the first match is dropped.
            if (removed == false &&
                s.getName().equals(this.sets[i].getName()))
            {
                removed = true;
            } else {
                newSets[j] = this.sets[i];
                j++;
            }
        }
        if (removed) {
            this.sets = newSets;
            this.sets_by_name.remove(s.getName());
        }
    }

    private ConfigSet createSet(String new_set_name)
    {
        ConfigSet s = new ConfigSet(new_set_name);

        ConfigSet[] newSets = new ConfigSet[this.sets.length + 1];
        int i;
        int newIndex = 0;
        Collator col = Collator.getInstance();
        col.setDecomposition(Collator.NO_DECOMPOSITION);
        boolean inserted = false;
        for (i = 0; i < this.sets.length; ++i) {
            // Same insertion rule as in ConfigSet: before the first set whose name collates later,
            // after any equal names.
            if (inserted == false &&
                col.compare(new_set_name, this.sets[i].getName()) < 0)
            {
                // insert BEFORE this one
                newSets[newIndex] = s;
                inserted = true;
                newIndex++;
            }
            newSets[newIndex] = this.sets[i];
            newIndex++;
        }
        if (inserted == false) {
            newSets[ newSets.length - 1 ] = s;
        }
        this.sets = newSets;
        // The map entry is added together with the array slot so getSet finds the new set at once.
        this.sets_by_name.put(new_set_name, s);
        return s;
    }

    public ConfigSet getSet(String name)
    {
        return this.sets_by_name.get(name);
    }

    public void addSpec(ConfigSpec spec)
    {
        // The property chooses the set; writing it back when absent lets removeSpec later find the
        // same set.
        String set_name = spec.getProp("configset");
        if (set_name == null) {
            set_name = spec.getName();
            spec.putProp("configset", set_name);
        }

        ConfigSet s = getSet(set_name);
        if (s == null) {
            s = createSet(set_name);
        }
        s.addSpec(spec);
    }

    public ConfigSet[] getSets()
    {
        return this.sets;
    }

    public int countSpecs()
    {
        int count = 0;
        for (int i = 0; i < this.sets.length; ++i) {
            // Sums the sizes of all sets, e.g. sets of 2 and 3 specs give 5.
            count += this.sets[i].getSpecs().length;
        }
        return count;
    }

    public ConfigSpec findSpec(String spec_name)
    {
        ConfigSpec spec;
        // Searches sets in sorted order and returns the first hit, so when two sets hold a spec of
        // the same name the earlier set wins.
        for (int i = 0; i < this.sets.length; ++i) {
            spec = this.sets[i].findSpec(spec_name);
            if (spec != null) {
                return spec;
            }
        }
        return null;
    }

    public void removeSpec(ConfigSpec spec)
    {
        // Looks the set up by the spec's configset property; if that names no set, nothing
        // happens.
        ConfigSet cs = getSet(spec.getProp("configset"));
        if (cs != null) {
            cs.removeSpec(spec);
            // An emptied set is removed so getSets lists only sets that still hold specs.
            if (cs.getSpecs().length <= 0) {
                this.removeSet(cs);
            }
        }
    }

}
