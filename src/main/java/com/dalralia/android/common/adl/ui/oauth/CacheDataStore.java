/*
 * Persists serializable values in the application profile, one string entry per key, so that
 * Google API client data stores can keep credentials there. Values are Java-serialized and then
 * Base64-encoded without padding or line wraps, and get reverses the same steps. keySet finds this
 * store's entries by scanning every profile key for the prefix. clear and values build on keySet,
 * and clear deletes from a fresh set rather than the one being iterated.
 */
package com.dalralia.android.common.adl.ui.oauth;

import android.util.Base64;

import com.dalralia.android.common.adl.ui.AdlApplication;
import com.google.api.client.util.IOUtils;
import com.google.api.client.util.store.AbstractDataStore;
import com.google.api.client.util.store.DataStore;
import com.google.api.client.util.store.DataStoreFactory;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A data store kept in the application profile that can be used for storing
 * Google API credentials.
 */
class CacheDataStore<V extends Serializable> extends AbstractDataStore<V> {

	private String keyPrefix;

	protected CacheDataStore(DataStoreFactory dataStore, String newKey, String profileName) {
		super(dataStore, newKey);
		// For example, profile "p" and id "cred" give the prefix "pcred-", so key "u1" is stored
		// under "pcred-u1".
		keyPrefix = profileName + newKey + "-";
	}

	@Override
	public DataStore<V> clear() {
		for (String profileKey : keySet()) {
			delete(profileKey);
		}
		return this;
	}

	@Override
	public DataStore<V> delete(String key) {
		if (key != null) {
			AdlApplication.getInstance().getProfile().putString(keyPrefix + key, null);
		}
		return this;
	}

	@SuppressWarnings("unchecked")
	@Override
	public V get(String key) throws IOException {
		V ret = null;
		if (key != null) {
			String encodedProfileVal = AdlApplication.getInstance().getProfile().getString(keyPrefix + key, null);
			if (encodedProfileVal != null) {
				// A null key or a missing entry both yield null.
				ret = (V) IOUtils.deserialize(Base64.decode(encodedProfileVal, Base64.NO_PADDING | Base64.NO_WRAP));
			}
		}
		return ret;
	}

	@Override
	public Set<String> keySet() {
		Set<String> keySet = new HashSet<String>();
		for (String key : AdlApplication.getInstance().getProfile().getKeys()) {
			if (key.startsWith(keyPrefix)) {
				key = key.substring(keyPrefix.length());
				keySet.add(key);
			}
		}
		return keySet;
	}

	@Override
	public DataStore<V> set(String key, V value) throws IOException {
		if (key != null) {
			if (value == null) {
				// A null value removes the entry instead of storing anything.
				return delete(key);
			}
			String profileVal = Base64.encodeToString(IOUtils.serialize(value), Base64.NO_PADDING | Base64.NO_WRAP);
			AdlApplication.getInstance().getProfile().putString(keyPrefix + key, profileVal);
		}
		return this;
	}

	@Override
	public Collection<V> values() throws IOException {
		Set<String> keys = keySet();
		List<V> values = new ArrayList<V>(keys.size());
		for (String key : keys) {
			values.add(get(key));
		}
		return values;
	}
}
