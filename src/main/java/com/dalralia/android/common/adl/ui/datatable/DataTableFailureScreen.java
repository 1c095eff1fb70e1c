/*
 * Makes the shared domain-screen request code treat a reply whose "status" is "failure", in any
 * letter case, as an error, and raise it as a DataTableException built from the whole reply rather
 * than from its message alone.
 */
package com.dalralia.android.common.adl.ui.datatable;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.domainscreen.DomainScreen;
import com.dalralia.android.common.util.AbortException;
import com.dalralia.android.common.util.ServiceException;

import org.json.JSONObject;

class DataTableFailureScreen extends DomainScreen {

	public DataTableFailureScreen(Screen adl, String paramPrefix) throws ServiceException {
		super(adl, paramPrefix);
	}

	@Override
	protected boolean isErrorResponse(JSONObject response) {
		String status = response.optString("status");
		return (status != null && status.equalsIgnoreCase("failure"));
	}

	@Override
	protected AbortException createException(JSONObject response) {
		return new DataTableException(response);
	}

}
