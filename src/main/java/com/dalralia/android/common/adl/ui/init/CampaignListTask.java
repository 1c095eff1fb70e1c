/*
 * Fetches the campaign names for one account from a web endpoint in the background, then fills the
 * account activity's result list. doWork builds the URL from a settings value or a fixed default,
 * takes the names from the response object's keys and sorts them with the default-locale Collator.
 * onComplete then acts on how many names came back, or shows the error.
 */
package com.dalralia.android.common.adl.ui.init;

import android.app.Activity;
import android.net.Uri;

import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.HttpUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class CampaignListTask extends BackgroundTask
{
	private String account;
	private String[] campaigns;
	
	public CampaignListTask(String account)
	{
		this.account = account;
	}
	
	@Override
	public void doWork() throws JSONException
	{
		String baseUrl = AdlApplication.getInstance().getSettings().getInfo("DalraliaMobileForceBaseUrl");
		if (baseUrl == null)
			baseUrl = "http://apps.vendor.example/mobileforce/manager";
		
		// Uri.encode percent-escapes the account, so spaces or ampersands in it cannot break the
		// query string.
		String url = baseUrl + "/mobile_get_campaigns.php?account=" + Uri.encode(account);
		
		String result = HttpUtil.getString(url, null);
		
		JSONObject campaignsObj = new JSONObject(result);
		
		List<String> campaigns = new ArrayList<String>();
		
		// Only the object's keys are kept; their values are ignored.
		Iterator<?> keys = campaignsObj.keys();
		while (keys.hasNext())
		{
			campaigns.add((String) keys.next());
		}
		
		Collator collator = Collator.getInstance();
		collator.setDecomposition(Collator.NO_DECOMPOSITION);
		
		this.campaigns = campaigns.toArray(new String[campaigns.size()]);
		Arrays.sort(this.campaigns, new CollatorComparator(this, collator));
	}
	
	@Override
	public void onComplete(Activity activity)
	{
		SetAccountAppActivity accountActivity = (SetAccountAppActivity) activity;
		
		if (getError() == null)
		{
			accountActivity.resultsAdapter.setItems(campaigns);
			// Zero names saves null, exactly one is saved without asking, and two or more show the
			// list for the user to choose.
			if (campaigns.length == 0)
			{
				// No campaign apps to select for this account
				accountActivity.saveAppName(null);
			}
			else if (campaigns.length == 1)
			{
				// In this case, the user need not make any selection, so automatically resolve to the single app
				accountActivity.saveAppName(campaigns[0]);
			}
			else
				accountActivity.showContent();
		}
		else
			accountActivity.showError(ErrorMessages.messageFor(getError()));
	}
}
