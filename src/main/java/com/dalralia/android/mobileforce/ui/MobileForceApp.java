/*
 * Declares an application subclass that adds no members, so it behaves exactly like
 * AdlApplication.
 */
package com.dalralia.android.mobileforce.ui;

import com.dalralia.android.common.adl.ui.AdlApplication;

public class MobileForceApp extends AdlApplication {

}
