package com.dalralia.android.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ISO 8601 dates, as servers send them.
 */
public final class DateUtils {

	/** 2024-05-01, 2024-05-01T10:20:30, 20240501T10:20:30, with fractions and a zone optional. */
	private static final Pattern ISO8601 = Pattern.compile(
			"(\\d{4})-?(\\d{2})-?(\\d{2})(?:[T ](\\d{2}):?(\\d{2})(?::?(\\d{2})(?:[.,](\\d+))?)?)?\\s*(Z|[+-]\\d{2}(?::?\\d{2})?)?");

	private DateUtils() {
	}

	/**
	 * Parses an ISO 8601 date; a text without a zone is read in {@code defaultZone}.
	 */
	public static GregorianCalendar parse(String text, TimeZone defaultZone) throws ServiceException {
		// A null text gets the same exception as one that doesn't match.
		Matcher m = text == null ? null : ISO8601.matcher(text.trim());
		if (m == null || !m.matches()) {
			throw new ServiceException("Not an ISO 8601 date: " + text);
		}
		TimeZone zone = defaultZone;
		String zoneText = m.group(8);
		if (zoneText != null) {
			// Z means UTC. An offset such as +02:00 or +0200 becomes a custom id such as
			// GMT+02:00, which TimeZone understands.
			zone = TimeZone.getTimeZone(zoneText.equals("Z") ? "UTC" : "GMT" + zoneText);
		}
		GregorianCalendar calendar = new GregorianCalendar(zone, Locale.US);
		// The constructor fills in the current time. Clearing it makes any field the text leaves
		// out zero.
		calendar.clear();
		// Calendar months count from 0, so 05 becomes 4.
		calendar.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)));
		if (m.group(4) != null) {
			calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(4)));
			calendar.set(Calendar.MINUTE, Integer.parseInt(m.group(5)));
			calendar.set(Calendar.SECOND, m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
			if (m.group(7) != null) {
				// The fraction is padded or cut to three digits of milliseconds: .5 gives 500, and
				// .123456 gives 123.
				calendar.set(Calendar.MILLISECOND, Integer.parseInt((m.group(7) + "00").substring(0, 3)));
			}
		}
		// Makes the lenient calendar compute its time from the fields now. Values out of range
		// roll over, so month 13 becomes January of the next year.
		calendar.getTimeInMillis();
		return calendar;
	}

	/** The date alone, as yyyy-MM-dd in the default zone. */
	public static String formatIso8601(Date date) {
		return formatIso8601(date, false);
	}

	/** With the time, the instant in UTC, as yyyy-MM-ddTHH:mm:ssZ; else the date alone. */
	public static String formatIso8601(Date date, boolean withTime) {
		SimpleDateFormat format = new SimpleDateFormat(withTime ? "yyyy-MM-dd'T'HH:mm:ss'Z'" : "yyyy-MM-dd", Locale.US);
		if (withTime) {
			// The 'Z' in the pattern is a literal letter, so it is only true with the UTC zone.
			// The date-only form uses the default zone.
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		return format.format(date);
	}
}
