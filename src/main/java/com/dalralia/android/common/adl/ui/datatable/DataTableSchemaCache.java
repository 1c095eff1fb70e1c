/*
 * Two-level cache of parsed datatable schemas keyed by schema URL. getSchema first looks in an
 * in-memory map of soft references, which the garbage collector may clear. Otherwise it fetches
 * the bytes from the "datatableSchemas" disk cache and parses them. init must register that disk
 * cache before any schema is read, and reset discards the singleton with its in-memory map.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import com.dalralia.android.common.util.DiskCache;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.ResourceCache;

public class DataTableSchemaCache {
	private static DataTableSchemaCache instance;
	
	private static final String TAG = LogUtil.tagFor(DataTableSchemaCache.class);
	
	private Map<String, SoftReference<DataTableSchema>> schemaCache = new HashMap<String, SoftReference<DataTableSchema>>();

	public static DataTableSchemaCache getInstance() {
		if (instance == null) {
			instance = new DataTableSchemaCache();
		}
		
		return instance;
	}
	
	private DataTableSchema readSchema(String schemaUrl,String auth) {
		LogUtil.verbose(TAG, "Reading schema: " + schemaUrl);
		
		DataTableSchema schema = null;
		
		DiskCache diskCache = (DiskCache) ResourceCache.findByName("datatableSchemas");

		InputStream is = new ByteArrayInputStream(diskCache.fetch(schemaUrl, auth));
		try {
			schema = DataTableSchemaParser.parse(is);
			LogUtil.verbose(TAG, "Done reading schema: " + schemaUrl);
		} catch (Exception ex) {
			// On a parse failure, the URL's disk entry is removed before the exception is rethrown
			// unchanged.
			diskCache.remove(schemaUrl);
			LogUtil.debugWithCause(TAG, "Error reading schema: " + schemaUrl, ex);
			throw ex;
		} finally {
			try {
				is.close();
			} catch (Exception ex) {
				// Ignore; nothing can be done.
			}
		}
		
		return schema;
	}
	
	public static void init(Context androidContext) {
		ResourceCache.register(new DiskCache(androidContext, "datatableSchemas", androidContext.getCacheDir(),
				-1L, -1L, -1L, true, 1));
	}
	
	public static void reset() {
		instance = null;
	}
	
	public DataTableSchema getSchema(String schemaUrl,String auth) {
		DataTableSchema schema = null;
		
		synchronized (schemaCache) {
			SoftReference<DataTableSchema> sr = schemaCache.get(schemaUrl);
			
			if (sr != null) {
				schema = sr.get();
			}
		}
		
		// A cleared reference counts as a miss. The lock is released while reading, so two threads
		// can both read the same URL, and the later put wins.
		if (schema == null) {
			schema = readSchema(schemaUrl, auth);
	
			synchronized (schemaCache) {
				schemaCache.put(schemaUrl, new SoftReference<DataTableSchema>(schema));
			}
		}
		
		return schema;
	}

}
