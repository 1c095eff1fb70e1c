/*
 * Process-wide singleton that maps a key, built from a repository's cache prefix and account name,
 * to one shared CollabSyncer, which is created on first request. Every access to the map holds its
 * monitor, so getSyncer and abortAll can be called from any thread. abortAll also drops the
 * syncers and the saved statuses, so later getSyncer calls build fresh syncers that load no old
 * status.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import com.dalralia.android.common.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one CollabSyncer per repository account.
 */
public class CollabSyncRegistry {
		
	private static final String logTag = LogUtil.tagFor(CollabSyncRegistry.class);
	private static final CollabSyncRegistry INSTANCE = new CollabSyncRegistry();
	
	private final Map<String, CollabSyncer> syncers;
	
	private CollabSyncRegistry() {
		this.syncers = new HashMap<String, CollabSyncer>();
	}
	
	public static CollabSyncRegistry getInstance() {
		return INSTANCE;
	}

	/**
	 * Example: prefix "p" with account "a" gives "p-a". A null account leaves just "p", so all
	 * such repositories with that prefix share one syncer.
	 */
	private String keyFor(CollabRepository api) {
		String key = api.getCacheKeyPrefix();
		String accountName = api.getAccountName();
		if ((accountName != null)) {
			key = key + "-" + accountName;
		}
		return key;
	}
	
	public CollabSyncer getSyncer(CollabRepository api) {
		String key = keyFor(api);
		synchronized (this.syncers) {
			CollabSyncer syncer = this.syncers.get(key);
			if (syncer == null) {
				syncer = new CollabSyncer(key, api);
				this.syncers.put(key, syncer);
			}
			return syncer;
		}
	}
	
	/** Aborts all ongoing syncs */
	public void abortAll() {
		synchronized (this.syncers) {
			for (CollabSyncer syncer : this.syncers.values()) {
				try {
					syncer.abort();
				} catch (Exception x) {
					LogUtil.verboseWithCause(logTag, "Error aborting sync", x);
				}
			}
			this.syncers.clear();
			CollabSyncStatus.clearStatuses();
		}
	}
}
