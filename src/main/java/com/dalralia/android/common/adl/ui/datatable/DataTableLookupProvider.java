/*
 * readItems parses the provider JSON, buildClient rebuilds a client and loads its schema, and
 * buildLookupItems turns the lookup string into pick items. A lookup containing commas yields one
 * item per entry, each marked true and naming a table, without reading any rows. A lookup naming a
 * single table lists that table's id and name columns and yields one item per row, each marked
 * false.
 */
package com.dalralia.android.common.adl.ui.datatable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.input.PickListItem;
import com.dalralia.android.common.adl.ui.input.PickListReader;
import com.dalralia.android.common.util.ServiceException;

/**
 * Reads pick-list items from a data table. The provider data is the JSON made by serializeClient,
 * which lets a client be rebuilt later from its schema URL, screen id and prefix.
 */
public class DataTableLookupProvider implements PickListReader {
	/**
	 * A missing key makes getString throw JSONException. The schema is loaded here so that
	 * findTable works in buildLookupItems.
	 */
	private DataTableClient buildClient(JSONObject jsonConfig)
			throws ServiceException, JSONException {
		String schemaUrl = jsonConfig.getString("schemaUrl");
		String screenKey = jsonConfig.getString("adlScreenId");
		String paramPrefix = jsonConfig.getString("paramPrefix");
		Screen config = AdlApplication.getInstance().getConfigProvider()
				.findScreen(screenKey);
		DataTableClient client = new DataTableClient(config, schemaUrl,
				paramPrefix);
		client.loadSchema();
		return client;
	}

	/**
	 * The output must hold exactly the three keys buildClient reads; changing one name breaks
	 * lookups that were already serialized.
	 */
	public static String serializeClient(DataTableClient client) {
		try {
			JSONObject jsonConfig = new JSONObject();
			// The value of getTableRef is stored under "schemaUrl", which buildClient later passes
			// to the constructor as the schema URL.
			jsonConfig.put("schemaUrl", client.getTableRef());
			jsonConfig.put("adlScreenId", client.getContext().getKey());
			jsonConfig.put("paramPrefix", client.getCredentialPrefix());
			return jsonConfig.toString();
		} catch (JSONException ex) {
			// JSONException is wrapped unchecked, so callers need no catch.
			throw new RuntimeException(ex);
		}
	}

	private List<PickListItem> buildLookupItems(DataTableClient client,
			String lookupData, Map<String, String> fieldValues, boolean useCache)
			throws ServiceException, JSONException {
		List<PickListItem> items = new ArrayList<PickListItem>();
		// For "orders|status=open,customers" this gives two items whose values are
		// "orders|status=open" and "customers". Each label is the schema's name for that table, or
		// the raw name before the "|" when the table is unknown.
		if (lookupData.indexOf(",") >= 0) {
			StringTokenizer tokenizer = new StringTokenizer(lookupData, ",");
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				String tableRef = token;
				String tableName = tableRef;
				String filter = "";
				int innerIdx = tableRef.indexOf("|");
				// The separator must come after at least one character, so in "|x" the whole
				// string stays the table name.
				if (innerIdx > 0) {
					filter = tableRef.substring(innerIdx + 1).trim();
					tableName = tableRef.substring(0, innerIdx).trim();
					filter = client.replaceTokens(filter, fieldValues);
				}
				// Unlike the single-table branch, an unknown table here does not throw.
				TableSchema table = client.getSchema().findTable(tableName);
				if (table != null) {
					tableName = table.getName();
				}
				items.add(new PickListItem(tableName, tableRef, true));
			}
		} else {
			String tableRef = lookupData;
			String filter = "";
			String tableName = tableRef;
			// For "orders|status={x}", tableName is "orders". The part after the "|" goes through
			// replaceTokens with the field values and is passed in list's third argument, the
			// position DataTableListLoader uses for search text.
			int innerIdx = tableRef.indexOf("|");
			if (innerIdx > 0) {
				filter = tableRef.substring(innerIdx + 1).trim();
				tableName = tableRef.substring(0, innerIdx).trim();
				filter = client.replaceTokens(filter, fieldValues);
			}
			TableSchema table = client.getSchema().findTable(tableName);
			// A single unknown table aborts the whole lookup with a ServiceException.
			if (table == null) {
				throw new ServiceException("Unknown table: " + tableName);
			}
			// Only the id and name columns are requested, as those are the only ones read below.
			List<String> columns = new ArrayList<String>();
			columns.add(table.getRowId());
			columns.add(table.getRowName());
			JSONObject jsonRows = client.list(tableName, columns, filter, null,
					null, 0, 0, null, useCache);

			JSONArray rows = jsonRows.getJSONArray("rows");
			for (int index = 0; index < rows.length(); index++) {
				JSONObject row = rows.getJSONObject(index);
				// getString throws if any row lacks either column, which fails the whole lookup.
				String key = row.getString(table.getRowId());
				String label = row.getString(table.getRowName());
				items.add(new PickListItem(label, key, false));
			}
		}
		return items;
	}

	@Override
	public List<PickListItem> readItems(String lookupData,
			String lookupProviderData, Map<String, String> fieldValues,
			boolean useCache) throws ServiceException, JSONException {
		// lookupProviderData must be JSON in the shape serializeClient produces.
		JSONObject jsonConfig = new JSONObject(lookupProviderData);
		DataTableClient client = buildClient(jsonConfig);
		return buildLookupItems(client, lookupData, fieldValues, useCache);
	}
}
