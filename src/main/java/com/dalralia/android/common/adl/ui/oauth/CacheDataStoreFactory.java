/*
 * Creates a CacheDataStore for each requested id, passing this factory and the prefix given at
 * construction, so every store it creates shares that profile prefix.
 */
package com.dalralia.android.common.adl.ui.oauth;

import com.google.api.client.util.store.AbstractDataStoreFactory;
import com.google.api.client.util.store.DataStore;

import java.io.Serializable;

public class CacheDataStoreFactory extends AbstractDataStoreFactory {

	private String prefix;

	public CacheDataStoreFactory(String prefix) {
		this.prefix = prefix;
	}

	@Override
	protected <V extends Serializable> DataStore<V> createDataStore(String id) {
		return new CacheDataStore<V>(this, id, prefix);
	}

}
