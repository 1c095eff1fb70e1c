/*
 * Declares a package-private class with no fields, methods or behavior.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

class Placeholder {
}
