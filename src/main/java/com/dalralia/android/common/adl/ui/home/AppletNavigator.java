package com.dalralia.android.common.adl.ui.home;

import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.util.ServiceException;

/**
 * Makes an applet the current one, as the home screen does when it is started for an applet.
 */
class AppletNavigator {

	/**
	 * A null applet (an unknown name) clears the current applet, so home offers the applet list.
	 */
	static void navigateTo(Applet applet) throws ServiceException {
		AdlApplication.getInstance().enableAccessKey(applet != null ? applet.getName() : null);
	}
}
