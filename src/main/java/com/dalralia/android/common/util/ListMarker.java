/*
 * Empty package-private class with no fields or methods.
 */
package com.dalralia.android.common.util;

class ListMarker {
}
