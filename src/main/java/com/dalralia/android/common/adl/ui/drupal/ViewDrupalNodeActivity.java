/*
 * Displays one node read from the "drupalNode" intent extra: icon, title, summary, created date,
 * star rating, and rating and page view counts.
 */
package com.dalralia.android.common.adl.ui.drupal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;
import com.dalralia.android.common.xmlrpc.RpcValue;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class ViewDrupalNodeActivity extends BaseActivity
{
    private DrupalNode node;

    @Override
    public int getLayoutId()
    {
        return LayoutResourceIds.view_drupal_node;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The extra must hold text written by DrupalNode.toEntity().toXml(); the entity
        // constructor reads every field without null checks.
        String nodeEntity = getIntent().getStringExtra("drupalNode");
        node = new DrupalNode(RpcValue.parse(nodeEntity));
        // The node goes back to the list, which merges it in onActivityResult.
        setResult(RESULT_OK, new Intent().putExtra("drupalNode", nodeEntity));

        // The node title serves as both the activity title and the text of the title view.
        setTitle(node.getTitle());

        ImageView icon = (ImageView) findViewById(ViewIds.icon);
        getImageLoader().displayImage(icon, node.getIconUrl());

        TextView textView = (TextView) findViewById(ViewIds.title);
        textView.setText(node.getTitle());

        textView = (TextView) findViewById(ViewIds.summary);
        textView.setText(node.getSummary());

        textView = (TextView) findViewById(ViewIds.pubDate);
        // The "Published" line shows the node's created time formatted in UTC. It is hidden when
        // getCreated gives null, for example for a zero or unparseable timestamp.
        if (node.getCreated() != null)
        {
            textView.setVisibility(View.VISIBLE);
            TimeZone utc = TimeZone.getTimeZone("UTC");
            // SimpleDateFormat built from a pattern alone uses the device's default locale for
            // month names and the AM/PM marker.
            DateFormat df = new SimpleDateFormat("MMM d, yyyy, h:mm aa");
            df.setTimeZone(utc);
            textView.setText("Published: " + df.format(node.getCreated()));
        }
        else
        {
            textView.setVisibility(View.GONE);
        }

        // The stored rating is on a 0-100 scale, the bar shows up to 5 stars
        RatingBar ratingBar = (RatingBar) findViewById(ViewIds.ratingBar);
        ratingBar.setRating((float) (node.getRating() / 20.0));

        textView = (TextView) findViewById(ViewIds.stats);
        // Singular words are used only for a count of exactly 1, so 3 ratings and 1 view read "(3
        // ratings) 1 view".
        textView.setText("(" + node.getRatingCount() + " " +
                (node.getRatingCount() == 1 ? "rating" : "ratings") + ") " +
                node.getPageViewCount() + " " + (node.getPageViewCount() == 1 ? "view" : "views"));
    }
}
