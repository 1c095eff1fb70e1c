package com.dalralia.android.common.adl.ui;

import android.app.Activity;
import android.text.style.ClickableSpan;
import android.view.View;

class UrlClickSpan extends ClickableSpan {
	
	private Activity activity;
	private String url;
	
	public UrlClickSpan(Activity activity, String url) {
		this.activity = activity;
		this.url = url;
	}	
	
	@Override
	public void onClick(View widget) {
		// The activity title is passed as a String by converting it; a title that is a CharSequence but
		// not a String is converted with toString().
		CharSequence title = activity.getTitle();
		AdlApplication.getInstance().getActivityRouter().openUrl(activity, url, title != null ? title.toString() : null);
	}
	
}
