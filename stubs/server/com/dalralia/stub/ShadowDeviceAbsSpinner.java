/*
 * The host's spinners and galleries as a device has them: Robolectric's own shadow of AbsSpinner
 * calls the selection listener at once inside setSelection, where a device only moves the selection
 * and tells the listener after the next layout. A test that needs the device's order names this
 * shadow in its @Config.
 */
package com.dalralia.stub;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;

@Implements(AbsSpinner.class)
public class ShadowDeviceAbsSpinner extends ShadowAdapterView {
}
