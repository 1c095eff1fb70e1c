/*
 * Holds one applet's settings as the reader fills them in. The constructor reads the main
 * attributes, the read methods copy the attributes of child elements, and prop values land in
 * properties through putParam. Top-level screens and sections are kept in lists. registerScreen
 * gives each closing screen a generated key, so findScreen can look it up by that key, by screen
 * id, or by a '#'-prefixed index path.
 */
package com.dalralia.android.common.adl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Applet implements ParamSink {

	private String name;
	private String admin;
	private String shortName;
	private String revision;
	private String loginUrl;
	private String loginTitle;
	private String loginType;
	private String portraitUrl;
	private String landscapeUrl;
	private String secureLoginUrl;
	private String bannerPortraitUrl;
	private String bannerLandscapeUrl;
	private String bannerType;
	private String bannerBackground;
	private String adBarPortraitUrl;
	private String adBarLandscapeUrl;
	private String adBarType;
	private String adBarTarget;
	/**
	 * Stays 0 when the intro has no time attribute.
	 */
	private int introTime;
	private String introPortraitUrl;
	private String introLandscapeUrl;
	private String introType;
	private String introTarget;
	private String introIcon;
	private int introAnimation;
	private String locatorUrl;
	private String infoTitle;
	private String infoType;
	private String infoUrl;
	private String screensTitle;
	private String screensType;
	private String screensBackground;
	private String screensForeground;
	private String screensPortraitUrl;
	private String screensLandscapeUrl;
	private boolean captionsEnabled;
	/**
	 * Stays 0 unless readScreens runs, which sets it to a value from 1 to 4.
	 */
	private int gridColumns;
	/**
	 * Counter behind the generated screen keys. It only grows.
	 */
	private int screenCount;
	/**
	 * findScreen's index paths do not search this list; screens in sections are reachable only by
	 * registered key.
	 */
	private List<ScreenGroup> sections;
	/**
	 * Screens declared directly inside the applet element. Index paths start here.
	 */
	private List<Screen> screens;
	private Map<String,String> properties;
	private Acl acl;
	/**
	 * Maps both generated keys and screen ids to screens.
	 */
	private Map<String,Screen> screenIndex;
	
	public Applet(Attributes attrs) {
		name = attrs.getValue("name");
		shortName = attrs.getValue("shortname");
		revision = attrs.getValue("revision");
		portraitUrl = attrs.getValue("urlportrait");
		landscapeUrl = attrs.getValue("urllandscape");
		admin = attrs.getValue("admin");
		sections = new ArrayList<ScreenGroup>();
		screens = new ArrayList<Screen>();
		properties = new HashMap<String,String>();
		// A missing or blank acl attribute gives an Acl that allows any group set.
		acl = new Acl(attrs.getValue("acl"));
		screenIndex = new HashMap<String,Screen>();
	}
	
	public String getName() {
		return name;
	}
	
	public String getAdmin() {
		return admin;
	}
	
	public String getShortName() {
		return shortName;
	}
	
	public String getPortraitUrl() {
		return portraitUrl;
	}
	
	public String getLandscapeUrl() {
		return landscapeUrl;
	}
	
	public String getBannerPortraitUrl() {
		return bannerPortraitUrl;
	}
	
	public String getBannerLandscapeUrl() {
		return bannerLandscapeUrl;
	}
	
	public String getBannerType() {
		return bannerType;
	}
	
	public String getBannerBackground() {
		return bannerBackground;
	}
	
	public String getAdBarPortraitUrl() {
		return adBarPortraitUrl;
	}
	
	public String getAdBarLandscapeUrl() {
		return adBarLandscapeUrl;
	}
	
	public String getAdBarTarget() {
		return adBarTarget;
	}
	
	public String getAdBarType() {
		return adBarType;
	}
	
	public int getIntroTime() {
		return introTime;
	}
	
	public String getIntroPortraitUrl() {
		return introPortraitUrl;
	}
	
	public String getIntroLandscapeUrl() {
		return introLandscapeUrl;
	}
	
	public String getIntroType() {
		return introType;
	}
	
	public String getScreensType() {
		return screensType;
	}
	
	public String getScreensBackground() {
		return screensBackground;
	}
	
	public String getScreensForeground() {
		return screensForeground;
	}
	
	public String getScreensPortraitUrl() {
		return screensPortraitUrl;
	}
	
	public String getScreensLandscapeUrl() {
		return screensLandscapeUrl;
	}
	
	public boolean isCaptionsEnabled() {
		return captionsEnabled;
	}
	
	public List<Screen> getScreens() {
		return screens;
	}
	
	public int getGridColumns() {
		return gridColumns;
	}
	
	public Map<String, String> getProperties() {
		return properties;
	}
	
	public Acl getAcl() {
		return acl;
	}
	
	/**
	 * Keys are numbered from 1 in closing order, so the first call gives "screen#1". A non-empty
	 * screenid is indexed as well: a duplicate id replaces the earlier screen, and an id equal to
	 * a generated key overwrites it.
	 */
	public void registerScreen(Screen s) {
		String key = "screen#" + (++screenCount);
		s.setKey(key);
		screenIndex.put(key, s);
		String sid = s.getParam("screenid");
		if (sid != null && !sid.equals("")) {
			screenIndex.put(sid, s);
		}
	}
	
	public String getProperty(String name) {
		return properties.get(name);
	}
	
	public void addScreen(Screen screen) {
		screens.add(screen);
	}
	
	public void addSection(ScreenGroup section) {
		sections.add(section);
	}
	
	@Override
	public void putParam(String key, String value) {
		properties.put(key, value);
	}
	
	public void readBanner(Attributes attrs) {
		bannerType = attrs.getValue("type");
		bannerPortraitUrl = attrs.getValue("urlportrait");
		bannerLandscapeUrl = attrs.getValue("urllandscape");
		bannerBackground = attrs.getValue("background");
	}
	
	public void readLogin(Attributes attrs) {
		loginType = attrs.getValue("type");
		loginUrl = attrs.getValue("url");
		secureLoginUrl = attrs.getValue("surl");
		loginTitle = attrs.getValue("title");
	}
	
	public void readAdBar(Attributes attrs) {
		adBarType = attrs.getValue("type");
		adBarPortraitUrl = attrs.getValue("urlportrait");
		adBarLandscapeUrl = attrs.getValue("urllandscape");
		adBarTarget = attrs.getValue("target");
	}
	
	public void readIntro(Attributes attrs) throws SAXException {
		introPortraitUrl = attrs.getValue("urlportrait");
		introLandscapeUrl = attrs.getValue("urllandscape");
		introType = attrs.getValue("type");
		introTarget = attrs.getValue("target");
		introIcon = attrs.getValue("icon");
		String tmpstr = attrs.getValue("time");
		if (tmpstr != null) {
			try {
				introTime = Integer.parseInt(tmpstr);
			} catch (NumberFormatException nfex) {
				throw new SAXException("time attribute of intro element must be an integer");
			}
		}
		tmpstr = attrs.getValue("animation");
		if (tmpstr != null) {
			try {
				introAnimation = Integer.parseInt(tmpstr);
			} catch (NumberFormatException nfex) {
				throw new SAXException("animation attribute of intro element must be an integer");
			}
		}
		
	}
	
	public void readLocator(Attributes attrs) {
		locatorUrl = attrs.getValue("url");
	}
	
	public void readInfo(Attributes attrs) {
		infoTitle = attrs.getValue("title");
		infoType = attrs.getValue("type");
		infoUrl = attrs.getValue("url");
	}
	
	/**
	 * Captions are enabled only for the exact value "1". The grid column count defaults to 2;
	 * grid1 to grid4 give 1 to 4, ignoring case, so "GRID3" gives 3. Any other type, including
	 * null, keeps 2.
	 */
	public void readScreens(Attributes attrs) {
		screensTitle = attrs.getValue("title");
		screensType = attrs.getValue("type");
		screensBackground = attrs.getValue("background");
		screensForeground = attrs.getValue("foreground");
		screensPortraitUrl = attrs.getValue("urlportrait");
		screensLandscapeUrl = attrs.getValue("urllandscape");
		String tmpstr = attrs.getValue("captions");
		captionsEnabled = (tmpstr != null && tmpstr.equals("1"));
		gridColumns = 2;
		if (screensType != null) {
			if (screensType.equalsIgnoreCase("grid1")) {
				gridColumns = 1;
			} else if (screensType.equalsIgnoreCase("grid2")) {
				gridColumns = 2;
			} else if (screensType.equalsIgnoreCase("grid3")) {
				gridColumns = 3;
			} else if (screensType.equalsIgnoreCase("grid4")) {
				gridColumns = 4;
			} else if (screensType.equalsIgnoreCase("grid")) {
				gridColumns = 2;
			} else if (screensType.equalsIgnoreCase("cross")) {
				gridColumns = 2;
			} else if (screensType.equalsIgnoreCase("plus")) {
				gridColumns = 2;
			}
		}
	}
	
	/**
	 * Drops the first character and splits on dots: "#0.2" gives [0, 2]. Any non-numeric or
	 * negative part returns null, and so does "#" alone, because parsing the empty part fails.
	 */
	private int[] parseIndexPath(String expr) {
		String[] workstrs = expr.substring(1).split("\\.");
		int[] path = new int[workstrs.length];
		for (int i = 0; i < path.length; i++) {
			try {
				path[i] = Integer.parseInt(workstrs[i]);
			} catch (NumberFormatException nfex) {
				path = null;
				break;
			}
			if (path[i] < 0) {
				path = null;
				break;
			}
		}
		return path;
	}
	
	/**
	 * A null key gives null. For '#' paths, the first index selects a top-level screen. Each later
	 * index selects from the current screen's children, or from its extra children at the same
	 * index when it is past the end of the children list. For example, "#1.3" with 2 children and
	 * 5 extras picks extra child 3. Any other key is looked up in screenIndex, so it resolves only
	 * after registerScreen has run.
	 */
	public Screen findScreen(String screenKey) {
		Screen ret = null;
		
		if (screenKey == null) {
			ret = null;
		} else if (screenKey.startsWith("#")) {
			int[] path = parseIndexPath(screenKey);
			if (path == null) {
				ret = null;
			} else {
				Screen curScreen = null;
				for (int i : path) {
					if (curScreen == null) {
						if (i < getScreens().size()) {
							curScreen = getScreens().get(i);
						} else {
							return null;
						}
					} else {
						if (i < curScreen.getChildren().size()) {
							curScreen = curScreen.getChildren().get(i);
						} else if (i < curScreen.getExtraChildren().size()) {
							curScreen = curScreen.getExtraChildren().get(i);
						} else {
							return null;
						}
					}
				}
				ret = curScreen;
			}
		} else {
			ret = screenIndex.get(screenKey);
		}
		
		return ret;
	}
}
