/*
 * Adapts Android views from loose string inputs. linkifyUrls copies styled text and replaces each
 * URL span with a UrlClickSpan tied to the given activity, keeping each span's range and flags.
 * chooseByOrientation picks one of two optional strings by the current screen orientation.
 * applyCarouselOptions reads optional keys from a parameter map and applies each recognized,
 * parseable value to the carousel, logging a warning and skipping any value it can't use. The
 * methods are static and share only the log tag.
 */
package com.dalralia.android.common.adl.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;

import com.dalralia.android.common.ui.carousel.Carousel;
import com.dalralia.android.common.util.LogUtil;

import java.util.Map;

public abstract class UiHelper {
	
	private static final String logTag = LogUtil.tagFor(UiHelper.class);

	public static Spannable linkifyUrls(Activity activity, Spanned text) {
		// Wrapping copies the text and its spans, so the span swaps below change only the copy and
		// never the caller's Spanned.
		SpannableString sp = new SpannableString(text);
		URLSpan[] urlSpans = sp.getSpans(0, sp.length(), URLSpan.class);
		for (URLSpan urlSpan : urlSpans) {
			// Start, end and flags are read before removeSpan because a removed span no longer
			// reports its position.
			int begin = sp.getSpanStart(urlSpan);
			int end = sp.getSpanEnd(urlSpan);
			int flags = sp.getSpanFlags(urlSpan);
			sp.removeSpan(urlSpan);
			UrlClickSpan span = new UrlClickSpan(activity, urlSpan.getURL());
			sp.setSpan(span, begin, end, flags);
		}
		return sp;
	}
	
	/**
	 * Returns the landscape value in landscape orientation or when there is 
	 * no portrait value; otherwise returns the portrait value.
	 */
	public static String chooseByOrientation(Context context, String landscape, String portrait) {
		// A null landscape keeps portrait even in landscape; with landscape "a" and portrait null
		// the result is "a" in either orientation; both null gives null.
		String val = portrait;
		if (landscape != null) {
			if (portrait == null) {
				val = landscape;
			} else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				val = landscape;
			}
		}
		return val;
	}
	
	public static void applyCarouselOptions(Carousel w, Map<String, String> params) {
		String s;
		s = params.get("carouseltype");
		// Wrapping is switched on for every call, whether or not any carousel keys are present.
		w.setWrapEnabled(true);
		if ((s != null) && !s.equals("")) {
			// Names match case-insensitively, and the matching index in TYPE_NAMES becomes the
			// type; -1 means no match, so the carousel keeps its current type.
			int type = -1;
			for (int i = 0, n = Carousel.TYPE_NAMES.length; i < n; i++) {
				if (s.equalsIgnoreCase(Carousel.TYPE_NAMES[i])) {
					type = i;
					break;
				}
			}
			if (type != -1) {
				w.setType(type);
			} else {
				LogUtil.warning(logTag, "Unknown carousel type: " + s);
			}
		}
		s = params.get("carouselarc");
		if ((s != null) && !s.equals("")) {
			// A value that fails to parse is only logged, and the remaining keys are still
			// applied.
			try {
				w.setArcMultiplier(Float.parseFloat(s));
			} catch (NumberFormatException ex) {
				LogUtil.warning(logTag, "Carousel arc is not a valid floating point number: " + s);
			}
		}
		s = params.get("carouselradius");
		if ((s != null) && !s.equals("")) {
			try {
				w.setRadiusMultiplier(Float.parseFloat(s));
			} catch (NumberFormatException ex) {
				LogUtil.warning(logTag, "Carousel radius is not a valid floating point number: " + s);
			}
		}
		s = params.get("carouseltilt");
		if ((s != null) && !s.equals("")) {
			try {
				w.setTilt(Float.parseFloat(s));
			} catch (NumberFormatException ex) {
				LogUtil.warning(logTag, "Carousel tilt is not a valid floating point number: " + s);
			}
		}
		s = params.get("carouselspacing");
		if ((s != null) && !s.equals("")) {
			try {
				w.setItemSpacingMultiplier(Float.parseFloat(s));
			} catch (NumberFormatException ex) {
				LogUtil.warning(logTag, "Carousel spacing is not a valid floating point number: " + s);
			}
		}
		s = params.get("carouselviewpoint");
		if ((s != null) && !s.equals("")) {
			try {
				// The offset is rounded to an int, so "2.5" gives 3 and "-2.5" gives -2.
				w.setViewpointOffsetY(Math.round(Float.parseFloat(s)));
			} catch (NumberFormatException ex) {
				LogUtil.warning(logTag, "Carousel viewpoint is not a valid floating point number: " + s);
			}
		}
		
		s = params.get("carouselcontentpoint");
		if ((s != null) && !s.equals("")) {
			try {
				float cp = Float.parseFloat(s);
				// Zero or more adds to the top padding; a negative value adds its size to the
				// bottom, so -8 adds 8. The left, right and bottom arguments keep the view's
				// existing padding.
				if (cp >= 0.0f) {
					w.setPadding(w.getPaddingLeft(), w.getPaddingTop() + Math.round(cp), w.getPaddingRight(), w.getPaddingBottom());
				} else {
					w.setPadding(w.getPaddingLeft(), w.getPaddingTop(), w.getPaddingRight(), w.getPaddingBottom() - Math.round(cp));
				}
			} catch (NumberFormatException ex) {
				LogUtil.warning(logTag, "Carousel contentpoint is not a valid floating point number: " + s);
			}
		}
	}
	

}
