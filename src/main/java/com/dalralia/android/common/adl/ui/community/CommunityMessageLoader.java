/*
 * Fetches a community's posts as one text page and turns them into message items. The account
 * comes from the "fmaccount" config parameter. The community name comes from the "communityname"
 * property, or from the url argument when that property is unset or empty. Records are separated
 * by "||" and each is parsed by CommunityMessage against the profile's mobile number. Any failure
 * escapes as the original thrown object, checked or not.
 */
package com.dalralia.android.common.adl.ui.community;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.plugin.message.MessageItem;
import com.dalralia.android.common.adl.ui.plugin.message.MessageSource;
import com.dalralia.android.common.util.FonePageReader;
import com.dalralia.android.common.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CommunityMessageLoader implements MessageSource {
	
	private static final String LOG_TAG = LogUtil.tagFor(CommunityMessageLoader.class);

	@Override
	public List<MessageItem> loadMessages(Screen screen, String url) {
		try {
			String account = AdlApplication.getInstance().getConfig().getParam("fmaccount");
			if (account == null) {
				throw new IllegalStateException("Missing account property");
			}
			
			String community = AdlApplication.getInstance().getConfigProvider().getProperty("communityname");
			if (community == null || community.equals("")) {
				community = url;
			}

			FonePageReader reader = null;
			try {
				reader = FonePageReader.open(account, community);
			}
			catch (IOException e) {
				// I/O errors pass through as they are, and anything else is logged and wrapped in
				// an IOException carrying its text.
				throw e;
			}
			catch (Exception e) {
				LogUtil.debugWithCause(LOG_TAG, "Error reading community fonepage", e);
				throw new IOException("Error reading  community fonepage: " + e.toString());
			}
			
			String data = reader.getContent().trim();
			List<MessageItem> messages = new ArrayList<MessageItem>();
			// An empty or whitespace-only page gives an empty list. Blank records between
			// separators are skipped, so "r1|| ||r2" gives two items.
			if (!data.equals("")) {
				String[] items = data.split("[|][|]");
				String mobile = AdlApplication.getInstance().getProfile().getString("mobile", "");
				for (String item : items) {
					item = item.trim();
					if (!item.equals("")) {
						messages.add(new CommunityMessage(item, mobile));
					}
				}
			}
			return messages;
		}
		catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// Rethrows checked exceptions that the overridden method does not declare
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
