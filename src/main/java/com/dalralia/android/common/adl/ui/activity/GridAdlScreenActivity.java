/*
 * Lays out a screen's child screens as an icon grid, each icon opening its child through
 * GridScreenClickListener. onCreate finds the screen by the "adlScreen" extra, and
 * applyScreenStyle then sets the background colour and image before buildGrid fills the
 * IconGridLayout. Colours start from applet-wide settings and are overridden by per-screen params;
 * unparseable values are ignored.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.UiHelper;
import com.dalralia.android.common.ui.view.IconGridLayout;
import com.dalralia.android.common.util.ServiceException;

public class GridAdlScreenActivity extends BaseActivity {

  @Override
  public int getLayoutId() {
    return LayoutResourceIds.adl_screen_grid;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    String title = intent.getStringExtra("title");
    String adlScreen = intent.getStringExtra("adlScreen");

    Screen screen = AdlApplication.getInstance().getConfigProvider().findScreen(adlScreen);

    if (title != null) {
      setTitle(title);
    }
		
    applyScreenStyle(screen);

    buildGrid(screen);
  }

	/**
	 * The background starts black, then takes the applet's screens background, then the screen's
	 * "bgcolor"; each later valid value wins. The background image is chosen by orientation from
	 * the applet's landscape and portrait URLs.
	 */
	private void applyScreenStyle(Screen screen) {
    Applet applet = AdlApplication.getInstance().getConfigProvider();

		int bgColor = Color.BLACK;
		if (applet.getScreensBackground() != null) {
			try {
				bgColor = AdlApplication.parseColor(applet.getScreensBackground());
			} catch (ServiceException ex) {
				// ignore
				bgColor = Color.BLACK;
			}
		}

		String screenBgColor = screen.getParam("bgcolor");
		if (screenBgColor != null && !screenBgColor.equals("")) {
			try {
				bgColor = AdlApplication.parseColor(screenBgColor);
			} catch (ServiceException ex) {
				// ignore
			}
		}

    View root = findViewById(ViewIds.content);
		root.setBackgroundColor(bgColor);
		String bgUrl = UiHelper.chooseByOrientation(this, applet.getLandscapeUrl(), applet.getPortraitUrl());
		getImageLoader().displayBackground(root, bgUrl);
	}

  /**
   * Text colour uses the same order as the background: white, then the applet's screens
   * foreground, then the screen's "textcolor".
   */
  private void buildGrid(Screen screen) {
    Applet applet = AdlApplication.getInstance().getConfigProvider();

    int textColor = Color.WHITE;
    if (applet.getScreensForeground() != null) {
      try {
        textColor = AdlApplication.parseColor(applet.getScreensForeground());
      } catch (ServiceException ex) {
        // ignore
        textColor = Color.WHITE;
      }
    }

    String screenTextColorStr = screen.getParam("textcolor");
    if (screenTextColorStr != null && !screenTextColorStr.equals("")) {
      try {
        textColor = AdlApplication.parseColor(screenTextColorStr);
      } catch (ServiceException ex) {
        // ignore
      }
    }

    String hideLabelsStr = screen.getParam("hidelabels");
    boolean hideLabels = hideLabelsStr != null && hideLabelsStr.equals("1");

    String disableIconShadowStr = screen.getParam("disable-icon-shadow");
    boolean disableIconShadow = disableIconShadowStr != null && disableIconShadowStr.equals("1");
    // Label shadows go off when icon shadows are disabled or the text is black. With black text
    // and shadows enabled, icons keep their shadow but labels lose theirs.
    boolean disableLabelShadow = disableIconShadow ? true : textColor == Color.BLACK;

    IconGridLayout icongrid = (IconGridLayout) findViewById(ViewIds.grid);
    icongrid.setShowLabels(!hideLabels);
    icongrid.setShowIconShadow(!disableIconShadow);
    icongrid.setShowLabelShadow(!disableLabelShadow);
    icongrid.setTextColor(textColor);
    icongrid.removeAllViews();
    // "cross" and "plus" screens use fixed item layouts 2 and 1, and the screen's column count is
    // applied only to the other types.
    if (screen.getType().equalsIgnoreCase("cross")) {
      icongrid.setItemLayout(2);
    } else if (screen.getType().equalsIgnoreCase("plus")) {
      icongrid.setItemLayout(1);
    } else {
      icongrid.setItemLayout(0);
      icongrid.setNumColumns(screen.getColumns());
    }
    // A child with "hidden" set to 1 is skipped, a "filler" child adds a spacer, "hidelabels" set
    // to 1 gives an empty label, and "disableaction" set to 1 leaves the icon without a click
    // listener.
    for (final Screen childScreen : screen.getExtraChildren()) {
      String hiddenStr = childScreen.getParam("hidden");
      boolean hidden = hiddenStr != null && hiddenStr.equals("1");

      String hideLabelsChildStr = childScreen.getParam("hidelabels");
      boolean hideLabelsChild = hideLabelsChildStr != null && hideLabelsChildStr.equals("1");

      String disableActionStr = childScreen.getParam("disableaction");
      boolean disableAction = disableActionStr != null && disableActionStr.equals("1");

      if (!hidden) {
        if (childScreen.getType().equalsIgnoreCase("filler")) {
          icongrid.addSpacer();
        } else {
          String iconUrl = UiHelper.chooseByOrientation(icongrid.getContext(), childScreen.getIconLandscape(), childScreen.getIconPortrait());
          icongrid.addItem(iconUrl, 0, hideLabelsChild ? "" : childScreen.getName(), disableAction ? null : new GridScreenClickListener(this, childScreen));
        }
      }
    }
    // Runs once after every item and spacer has been added.
    icongrid.padLastRow();
  }

}
