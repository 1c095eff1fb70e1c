package com.dalralia.android.common.adl.ui.products;

import com.dalralia.android.common.util.ServiceException;

import java.io.IOException;
import java.text.Collator;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Models a product.
 * 
 *
 */
public class Product {

	/**
	 * Builds a category header entry, whose name is the given category name and whose other
	 * fields stay null.
	 */
	public Product(String categoryName) {
		this.categoryHeader = true;
		this.name = categoryName;
	}

	/**
	 * optString yields an empty string for a missing key, so these fields are never null here.
	 */
	public Product(JSONObject json) {
		this.categoryHeader = false;
		this.imageUrl = json.optString("IMAGE_URL");
		this.name = json.optString("WEB_NAME");
		this.description = json.optString("DESCR");
		this.screenId = json.optString("SCREEN_ID");
		this.code = json.optString("CODE");
		this.category = json.optString("CATEGORY");
	}

	/**
	 * Parses JSON representing an array of products
	 * 
	 * @param json a JSON array
	 * @return an array of products
	 * @throws JSONException if the JSON is malformed
	 */
	private static Product[] parseProducts(JSONArray json) throws JSONException {
		// getJSONObject throws for any element that is not an object, which fails the whole list.
		Product[] res = new Product[json.length()];

		for (int i = 0; i < res.length; i++) {
			JSONObject productJson = json.getJSONObject(i);
			res[i] = new Product(productJson);
		}
		// Sorted by name with the locale collator, so the server's order is not kept.
		Arrays.sort(res, new ProductComparator());
		return res;
	}

	/**
	 * Fetches all products by making a request to the product service.
	 * 
	 * @return an array of products
	 */
	public static Product[] fetchAll()
			throws ServiceException, IOException, JSONException {
		
		JSONObject params = new JSONObject();
		params.put("allProducts", "ALL");
		// Cached, so within the expiry window repeated loads reuse the last response.
		JSONArray responseJson = ProductService.getInstance().request("productJson", params, true);
		return parseProducts(responseJson);
	}

	/**
	 * Locale-sensitive comparison of names between this and another product.
	 * 
	 * @param that the product to compare with
	 * @return a negative integer if this is less than that, 0 if this equals
	 *         that, a positive integer if this is greater
	 * 
	 * @see java.util.Comparator
	 */
	public int compareName(Product that) {
		// A new collator for the default locale is made on every call; without decomposition,
		// differently composed accents may not compare equal.
		Collator collator = Collator.getInstance();
		collator.setDecomposition(Collator.NO_DECOMPOSITION);

		return collator.compare(this.name, that.name);
	}

	public boolean isCategoryHeader() {
		return categoryHeader;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getScreenId() {
		return screenId;
	}

	public String getCode() {
		return code;
	}

	public String getCategory() {
		return category;
	}

	private boolean categoryHeader;

	private String name;
	private String imageUrl;
	private String description;
	private String screenId;
	private String code;
	private String category;
}
