/*
 * Shows one product's image, name and HTML description from the launching intent's extras, then
 * starts a ProductDetailLoadTask with the product code to fetch more content. On success the task
 * fills the four content fields and calls showContent and setupButtons; on failure showError hides
 * the button bar. Each button's listener calls one open method, which passes the stored HTML to
 * WebActivity or the data sheets, as JSON text, to DataSheetsActivity.
 */
package com.dalralia.android.common.adl.ui.products;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;
import com.dalralia.android.common.adl.ui.web.WebActivity;

import org.json.JSONArray;

/**
 * Details of a product, with links to overview, specs, features, and data sheets.
 * 
 *
 */
public class ProductDetailsActivity extends BaseActivity {
	
	/**
	 * Written by ProductDetailLoadTask.onComplete on success and null until then; the open methods
	 * read them only once setupButtons has attached listeners.
	 */
	String overviewHtml;
	String specificationsHtml;
	String featuresHtml;
	JSONArray dataSheetsJson;
	
	
	/**
	 * Shows the error view with a message.
	 * 
	 * @param message the error message to show
	 */
	void showError(String message) {
		// The button bar is hidden so no content button can be used after a failed load.
		findViewById(ViewIds.buttons).setVisibility(View.GONE);
		View errorView = findViewById(ViewIds.error);
		TextView errorMessageView = (TextView) findViewById(ViewIds.error_message);
		
		errorView.setVisibility(View.VISIBLE);
		errorMessageView.setText(message);		
	}
	
	/**
	 * Hides the error view and shows the buttons.
	 */
	final void showContent() {
		findViewById(ViewIds.buttons).setVisibility(View.VISIBLE);
		findViewById(ViewIds.error).setVisibility(View.GONE);					
	}
	
	@Override
	public int getLayoutId() {
		return LayoutResourceIds.product_details;
	}

	private String imageUrl;
	private String webName;
	private String descr;
	private String code;

	public void setupButtons() {
		Button overviewButton = (Button) findViewById(ViewIds.overviewButton);
		// Each button gets its listener and is made visible only when its content is non-null and
		// non-empty; otherwise it is left as the layout defines it.
		if (overviewHtml != null && !overviewHtml.equals("")) {		
			overviewButton.setOnClickListener(new OverviewClickListener(this));		
			overviewButton.setVisibility(View.VISIBLE);
		}
		Button specificationsButton = (Button) findViewById(ViewIds.specificationsButton);
		if (specificationsHtml != null && !specificationsHtml.equals("")) {		
			specificationsButton.setOnClickListener(new SpecificationsClickListener(this));			
			specificationsButton.setVisibility(View.VISIBLE);
		}
		Button featuresButton = (Button) findViewById(ViewIds.featuresButton);		
		if (featuresHtml != null && !featuresHtml.equals("")) {		
			featuresButton.setOnClickListener(new FeaturesClickListener(this));			
			featuresButton.setVisibility(View.VISIBLE);
		}
		Button dataSheetsButton = (Button) findViewById(ViewIds.dataSheetsButton);
		// Data sheets need at least one array element before the button is shown.
		if (dataSheetsJson != null && dataSheetsJson.length() > 0) {		
			dataSheetsButton.setOnClickListener(new DataSheetsClickListener(this));			
			dataSheetsButton.setVisibility(View.VISIBLE);
		}		
	}
	public void openOverview() {		
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("title", "Overview");
		intent.putExtra("html", overviewHtml);
		intent.putExtra("baseUrl", "");
		startActivity(intent);
	}
	public void openSpecifications() {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("title", "Specifications");
		intent.putExtra("html", specificationsHtml);
		intent.putExtra("baseUrl", "");
		startActivity(intent);
	}
	public void openFeatures() {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("title", "Features");		
		intent.putExtra("html", featuresHtml);
		intent.putExtra("baseUrl", "");
		startActivity(intent);
	}
	public void openDataSheets() {
		Intent intent = new Intent(this, DataSheetsActivity.class);
		// The array travels as its JSON text; DataSheetsActivity parses it again and falls back to
		// an empty list on a parse error.
		intent.putExtra("jsonDataSheets", dataSheetsJson.toString());
		startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		    
		Intent intent = getIntent();
	    // TopProductsActivity omits extras for null product fields, so each value may be null
	    // here; each view below is hidden when its value is null or empty.
	    this.imageUrl = intent.getStringExtra("imageUrl");
	    this.webName = intent.getStringExtra("webName");
	    this.descr = intent.getStringExtra("descr");
	    this.code = intent.getStringExtra("code");
	      		
		ImageView img = (ImageView) findViewById(ViewIds.image);				
		if (this.imageUrl != null && !this.imageUrl.equals("")) {
			img.setVisibility(View.VISIBLE);
			getImageLoader().displayImage(img, imageUrl);			
		}
		else {
			img.setVisibility(View.GONE);
		}
		
		TextView title = (TextView) findViewById(ViewIds.title);
		if (this.webName != null && !this.webName.equals("")) {
			this.setTitle(this.webName);
			title.setVisibility(View.VISIBLE);				
			title.setText(this.webName);
		}
		else {
			title.setVisibility(View.GONE);
		}
		
		WebView descrLabel = (WebView) findViewById(ViewIds.description);
		if (this.descr != null && !this.descr.equals("")) {
			descrLabel.setVisibility(View.VISIBLE);
			AdlApplication app = AdlApplication.getInstance();
			String mobileCssUrl = 
				app.getConfig().getParam("androidcss");
						
			StringBuilder html = new StringBuilder();
			html.append("<html>\n");			
			html.append("<head>\n");
			// The stylesheet link is added only when the androidcss configuration parameter is
			// set; the description is placed verbatim inside the body.
			if (mobileCssUrl != null)
				html.append("<link type=\"text/css\" rel=\"stylesheet\" href=" +
						"\"" + mobileCssUrl + "\"/>");			
			html.append("</head>\n");
			html.append("<body>\n");
			html.append(descr);
			html.append("\n");
			html.append("</body>\n");
			html.append("</html>\n");
	
			// With a null base URL, relative references inside the description are not resolved
			// against any server.
			descrLabel.loadDataWithBaseURL(null,
					html.toString(), 
					"text/html", 
					"utf-8", null);
		}
		else {
			descrLabel.setVisibility(View.GONE);
		}
		
		// The loading indicator stays visible until ProductDetailLoadTask.onComplete hides it, on
		// success or failure.
		final View progressBar = findViewById(ViewIds.loading);
		progressBar.setVisibility(View.VISIBLE);
		
		this.runTask(new ProductDetailLoadTask(code), null);
	}
}
