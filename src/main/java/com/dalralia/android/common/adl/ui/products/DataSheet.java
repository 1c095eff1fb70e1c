package com.dalralia.android.common.adl.ui.products;

import java.text.Collator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Models a data sheet of a product
 * 
 *
 */
class DataSheet {
	private String title;
	private String url;
	
	/**
	 * getString throws when TITLE or DATASHEET_URL is missing, which makes DataSheetsActivity drop
	 * the whole list.
	 */
	public DataSheet(JSONObject json) throws JSONException {
		this.title = json.getString("TITLE");
		this.url = json.getString("DATASHEET_URL");
	}
	
	/**
	 * Locale-sensitive comparison of titles between this and another data sheet.
	 * 
	 * @param that the data sheet to compare with
	 * @return a negative integer if this is less than that, 
	 * 		   0 if this equals that,
	 * 		   a positive integer if this is greater
	 * 
	 * @see java.util.Comparator
	 */
	public int compareTitle(DataSheet that) {
		// A new collator for the default locale is made on every call, so sorting follows the
		// device locale.
		Collator collator = Collator.getInstance();
		// Without decomposition, differently composed accented characters may compare as unequal.
		collator.setDecomposition(Collator.NO_DECOMPOSITION);
		return collator.compare(this.title, that.title);
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getUrl() {
		return url;
	}
	
	/**
	 * The link is the data sheet URL itself.
	 */
	public String getLink() {
		return this.getUrl();
	}
}
