/*
 * Holds a named group of specs in an array kept sorted by spec name under the default-locale
 * Collator, so getSpecs returns them in that order. Each add or remove builds a new array and
 * swaps it in rather than editing the old one, so an array returned earlier by getSpecs keeps its
 * contents. Lookup and removal match names by exact String equality, not by collation.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import com.dalralia.android.common.catalog.ConfigSpec;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

public class ConfigSet
{
    private String         name;
    private ConfigSpec[] specs;

    public ConfigSet(String name)
    {
        this.name = name;
        // Starts as an empty array, not null, so the loops and getSpecs work before any add.
        this.specs = new ConfigSpec[0];
    }

    public ConfigSpec findSpec(String name)
    {
        ConfigSpec m = null;
        for (int i = 0; i < this.specs.length; ++i) {
            // Returns the first spec with an equal name, or null when none matches.
            if (name.equals(this.specs[i].getName())) {
                m = this.specs[i];
                break;
            }
        }
        return m;
    }

    public String getName()
    {
        return this.name;
    }

    public void addSpec(ConfigSpec s)
    {
        ConfigSpec[] newSpecs = new ConfigSpec[this.specs.length + 1];
        int i;
        int newIndex = 0;
        Collator col = Collator.getInstance();
        // Collation is locale-sensitive with no Unicode decomposition, so the order can differ
        // from String.compareTo.
        col.setDecomposition(Collator.NO_DECOMPOSITION);
        boolean inserted = false;
        for (i = 0; i < this.specs.length; ++i) {
            // s goes before the first spec whose name collates after it; on a tie it goes after
            // the equal names, e.g. adding B to [A, C] gives [A, B, C].
            if (inserted == false &&
                col.compare(s.getName(), this.specs[i].getName()) < 0)
            {
                newSpecs[newIndex] = s;
                inserted = true;
                newIndex++;
            }
            newSpecs[newIndex] = this.specs[i];
            newIndex++;
        }
        if (inserted == false) {
            // When nothing collated after s, it was never placed and the last slot is still empty,
            // so s is appended there.
            newSpecs[ newSpecs.length - 1 ] = s;
        }
        this.specs = newSpecs;
    }

    public void removeSpec(ConfigSpec s)
    {
        List<ConfigSpec> newSpecs = new ArrayList<ConfigSpec>();
        boolean removed = false;
        for (int i = 0; i < this.specs.length; ++i) {
            // Only the first spec with an equal name is dropped; later duplicates stay.
            if ( ! removed && s.getName().equals(this.specs[i].getName())) {
                removed = true;
            } else {
                newSpecs.add(this.specs[i]);
            }
        }
        // The array is replaced only when a spec was actually removed.
        if (removed) {
            this.specs = newSpecs.toArray(new ConfigSpec[ newSpecs.size() ]);
        }
    }

    public ConfigSpec[] getSpecs()
    {
        // Returns the field itself, so writes into this array change the set.
        return this.specs;
    }

}
