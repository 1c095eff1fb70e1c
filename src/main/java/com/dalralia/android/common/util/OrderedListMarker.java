/*
 * Empty marker placed at each ordered item's start, found when the item closes.
 */
package com.dalralia.android.common.util;

class OrderedListMarker {
}
