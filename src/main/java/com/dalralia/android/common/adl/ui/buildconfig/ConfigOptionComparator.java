/*
 * Adapts ConfigOption.compareWith to a raw Comparator for Arrays.sort; each argument is cast, so
 * non-ConfigOption elements throw.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import java.util.Comparator;

final class ConfigOptionComparator implements Comparator {
    public int compareOptions(ConfigOption opt1, ConfigOption opt2){
        return opt1.compareWith(opt2);
    }

    @Override
    public int compare(Object arg0, Object arg1){
        return compareOptions((ConfigOption)arg0, (ConfigOption)arg1);
    }

}
