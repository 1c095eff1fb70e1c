/*
 * Empty marker type that HtmlListTagHandler places at each unordered item's start.
 */
package com.dalralia.android.common.util;

class BulletListMarker {
}
