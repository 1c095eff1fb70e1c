package com.dalralia.android.common.adl.ui.applet;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseListActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ADL screen type "appletselector": picks an applet from the selector document at the
 * "selectorUrl" extra, a JSON object {"question": text, "items": [entry, ...]}. An entry has a
 * "label", an optional "icon" url, and either "applet" (an applet name or short name) or a
 * "question" and "items" of its own. As a decision tree ("isDecisionTree") one level shows at a
 * time under its question, an entry with items opens its level, and Back returns to the level
 * above; otherwise every entry naming an applet, at any depth, is listed at once. Picking an
 * applet returns to home showing it.
 */
public class AppletSelectorActivity extends BaseListActivity {

	private AppletListAdapter adapter;
	private TextView questionView;
	private boolean decisionTree;
	/** The levels opened so far; the last one is shown. */
	private final List<JSONObject> levels = new ArrayList<JSONObject>();

	@Override
	protected int getLayoutId() {
		return LayoutResourceIds.appletselector;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			setTitle(title);
		}
		decisionTree = getIntent().getBooleanExtra("isDecisionTree", false);
		questionView = (TextView) findViewById(ViewIds.message);
		// Hidden until a loaded level has a question.
		questionView.setVisibility(View.GONE);
		adapter = new AppletListAdapter(this);
		setListAdapter(adapter);
		// The document loads in the background; SelectorLoadTask then calls showSelector or shows
		// the error.
		runTask(new SelectorLoadTask(getIntent().getStringExtra("selectorUrl")), "Loading");
	}

	/**
	 * Starts again from the top level, dropping any levels opened before.
	 */
	final void showSelector(JSONObject selector) {
		levels.clear();
		showLevel(selector);
	}

	/**
	 * Pushes the level onto levels and redraws the list from it; an absent or empty question hides
	 * the question view.
	 */
	private void showLevel(JSONObject level) {
		levels.add(level);
		adapter.clear();
		String question = level.optString("question", "");
		questionView.setText(question);
		questionView.setVisibility(question.equals("") ? View.GONE : View.VISIBLE);
		addEntries(level);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Adds the level's entries; outside a decision tree the entries of nested levels take the
	 * place of the entry holding them.
	 */
	private void addEntries(JSONObject level) {
		JSONArray items = level.optJSONArray("items");
		if (items == null) {
			return;
		}
		for (int i = 0; i < items.length(); i++) {
			// Items that are not JSON objects are skipped.
			JSONObject entry = items.optJSONObject(i);
			if (entry == null) {
				continue;
			}
			// In a decision tree every entry is a row; otherwise an entry naming an applet is a
			// row and any other is searched for nested entries.
			if (decisionTree || entry.has("applet")) {
				// The label falls back to the applet name, then to an empty string.
				adapter.add(entry.optString("label", entry.optString("applet")), entry.optString("icon", null), entry);
			} else {
				addEntries(entry);
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		JSONObject entry = (JSONObject) adapter.getItem(position);
		// An entry naming an applet is chosen even if it also has items; the full name is tried
		// before the short name.
		if (entry.has("applet")) {
			String name = entry.optString("applet");
			Applet applet = AdlApplication.getInstance().getAppData().findApplet(name);
			if (applet == null) {
				applet = AdlApplication.getInstance().getAppData().findAppletByShortName(name);
			}
			if (applet != null) {
				SetAppletActivity.chooseApplet(this, applet);
			} else {
				Toast.makeText(this, "Unable to find applet: " + name, Toast.LENGTH_LONG).show();
			}
		} else if (entry.has("items")) {
			showLevel(entry);
		}
	}

	@Override
	public void onBackPressed() {
		// showLevel pushes what it shows, so the top and its parent are both popped first: [root,
		// A, B] becomes [root, A] showing A.
		if (levels.size() > 1) {
			levels.remove(levels.size() - 1);
			showLevel(levels.remove(levels.size() - 1));
		} else {
			super.onBackPressed();
		}
	}
}
