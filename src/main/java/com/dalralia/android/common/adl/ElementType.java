/*
 * Lists the tag names the reader accepts. Lookups upper-case the local name, so tags match
 * regardless of case.
 */
package com.dalralia.android.common.adl;

enum ElementType {
	APP, APPLET, DATA, PROP, BANNER, RADIO, ADBAR, INTRO, LOCATOR, INFO, SCREENS, 
	SECTION, SCREEN, TABS, TAB, SLIDES, SLIDE, PAGES, PAGE, AUTHENTICATION,  
	SETTINGS, FORMSECTION, INPUT, FORM;
}
