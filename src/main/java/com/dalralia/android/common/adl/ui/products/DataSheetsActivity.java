package com.dalralia.android.common.adl.ui.products;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.dalralia.android.common.adl.ui.activity.BaseListActivity;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.LayoutResourceIds;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list screen for data sheet links for a given product
 *
 */
public class DataSheetsActivity extends BaseListActivity {
	private static final String TAG = LogUtil.tagFor(DataSheetsActivity.class);

	@Override
	public int getLayoutId() {
		return LayoutResourceIds.data_sheets;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// The extra is set by ProductDetailsActivity.openDataSheets as the string form of the data
		// sheet JSON array.
		String data = intent.getStringExtra("jsonDataSheets");

		DataSheet[] dataSheets;
		// Any malformed entry, or a missing TITLE or DATASHEET_URL, drops the whole list rather
		// than showing part of it.
		try {
			JSONArray json = new JSONArray(data);
			dataSheets = parseDataSheets(json);
		}
		catch (JSONException e) {
			LogUtil.verboseWithCause(TAG, "Error parsing data sheets", e);
			// An empty array still builds the adapter, so the screen opens with an empty list
			// instead of failing.
			dataSheets = new DataSheet[0];
		}
		setListAdapter(new DataSheetListAdapter(this, this,
				android.R.layout.simple_list_item_1, dataSheets));

		ListView lv = getListView();
		lv.setOnItemClickListener(new DataSheetClickListener(this));
	}

	/**
	 * Parses an array of data sheets from JSON
	 *
	 * @param json the JSONArray of data sheets   
	 * @return an array of data sheets
	 * @throws JSONException if the JSON is malformed
	 */
	private DataSheet[] parseDataSheets(JSONArray json) throws JSONException {
		// The array is sized from the JSON so that each index maps to one JSON entry before
		// sorting.
		DataSheet[] res = new DataSheet[json.length()];

		for (int i = 0; i < res.length; i++) {
			JSONObject dataSheetJson = json.getJSONObject(i);
			res[i] = new DataSheet(dataSheetJson);
		}
		// Sorted by title with the locale collator, so the order the server sent is not kept.
		Arrays.sort(res, new DataSheetComparator(this));
		return res;
	}
}
