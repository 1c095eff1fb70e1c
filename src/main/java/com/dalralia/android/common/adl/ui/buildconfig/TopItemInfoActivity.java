/*
 * Detail screen for a top item, filled from the intent's title, description, price and imageUrl
 * extras. Each of description, price and image is hidden when its extra is null or empty, and
 * shown otherwise. The description is wrapped in a minimal HTML page, with a stylesheet link when
 * the androidcss config parameter is set, and loaded into a WebView.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;

public class TopItemInfoActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return LayoutResourceIds.build_config_top_item_info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String header = intent.getStringExtra("title");
        String description = intent.getStringExtra("description");
        String price = intent.getStringExtra("price");
        String imageUrl = intent.getStringExtra("imageUrl");
        if (header != null) {
            setTitle(header);
        }
        WebView descriptionView = (WebView)findViewById(ViewIds.description);
        if (description == null || description.equals("")) {
            descriptionView.setVisibility(View.GONE);
        }
        else {
            descriptionView.setVisibility(View.VISIBLE);
            String androidCss = AdlApplication.getInstance().getConfig().getParam("androidcss");
            // With no androidcss parameter the head stays empty and the page uses the WebView's
            // default styling.
            String cssTag = (androidCss != null) ? "<link type=\"text/css\" rel=\"stylesheet\" href=\"" + androidCss + "\"/>" : "";

            // The base URL is null, so a relative androidcss value has no page address to resolve
            // against.
            descriptionView.loadDataWithBaseURL(null, "<html>\n" +
                    "<head>\n" +
                    cssTag +
                    "</head>\n" +
                    "<body>\n" +
                    description +
                    "\n</body>\n" +
                    "</html>\n", "text/html", "utf-8", null);
        }
        // If price is null or empty, hide this.
        TextView priceView = (TextView)findViewById(ViewIds.price);
        if (price == null || price.equals("")) {
            priceView.setVisibility(View.GONE);
        }
        else {
            priceView.setVisibility(View.VISIBLE);
            // The extra is shown as given after a dollar sign; for example, "1,299" appears as
            // $1,299 with no further formatting.
            priceView.setText("$" + price);
        }
        // If image is null or empty, hide this.
        ImageView imageView = (ImageView)findViewById(ViewIds.image);
        if (imageUrl == null || imageUrl.equals("")) {
            imageView.setVisibility(View.GONE);
        }
        else {
            imageView.setVisibility(View.VISIBLE);
            getImageLoader().displayImage(imageView, imageUrl);
        }
    }

}
