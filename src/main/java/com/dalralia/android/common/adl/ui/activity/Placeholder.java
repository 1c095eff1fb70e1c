/*
 * Empty class that declares no fields, methods or constructors.
 */
package com.dalralia.android.common.adl.ui.activity;

class Placeholder {
}
