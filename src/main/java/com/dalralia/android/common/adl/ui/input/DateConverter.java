/*
 * Converts dates between strings and epoch milliseconds for three format types, matched
 * case-insensitively: wsdl1 (also used when the type is null), iso8601 and millis. parseDate and
 * formatDate mirror each other. The same hasDate and hasTime flags pick the same wsdl1 pattern in
 * both, and an empty string and the value 0 map to each other, so 0 stands for no date in both
 * directions.
 */
package com.dalralia.android.common.adl.ui.input;

import com.dalralia.android.common.util.DateUtils;
import com.dalralia.android.common.util.ServiceException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Conversions for dates. */
public class DateConverter {
  
  public static long parseDate(String dateStr, String type, boolean hasDate, boolean hasTime) throws ServiceException {
    long dateValue = 0;
    // Null or empty input skips all parsing and returns 0, the value formatDate turns back into an
    // empty string.
    if (dateStr != null && !dateStr.equals("")) {
      if (type == null || type.equalsIgnoreCase("wsdl1")) {
        String formatString;
        if (hasDate) {
          if (hasTime) {
            formatString = "MM/dd/yyyy HH:mm:ss";
          }
          else {
            formatString = "MM/dd/yyyy";
          }
        }
        else if (hasTime) {
          formatString = "HH:mm:ss";
        }
        else {
          // Neither date nor time requested.
          return dateValue;
        }
        // SimpleDateFormat reads the pattern in the JVM default time zone. For example,
        // "12/31/2020" with only hasDate gives midnight local time, and a time-only string lands
        // on the epoch day.
        DateFormat format = new SimpleDateFormat(formatString, Locale.US);
        try {
          Date date = format.parse(dateStr);
          dateValue = date.getTime();
        }
        catch (ParseException ex) {
          throw new ServiceException("Date is not in the proper format.");
        }
      }
      else if (type.equalsIgnoreCase("iso8601")) {
        // The zone passed is the JVM default, the same zone SimpleDateFormat uses in the wsdl1
        // branch.
        Calendar calendar = DateUtils.parse(dateStr, TimeZone.getDefault());
        dateValue = calendar.getTimeInMillis();
      }
      else if (type.equalsIgnoreCase("millis")) {
        // Long date value in millis.
        try {
          dateValue = Long.parseLong(dateStr);
        }
        catch (NumberFormatException ex) {
          throw new ServiceException("Date is not in the proper format.");
        }
      }
      else {
        throw new ServiceException("Unknown date format type " + type);
      }
    }
    return dateValue;
  }
  
  public static String formatDate(long dateValue, String type, boolean hasDate, boolean hasTime) throws ServiceException {
    String dateStr;
    // Zero is treated as unset, so an instant exactly at the epoch also formats as an empty
    // string.
    if (dateValue == 0) {
      // The value wasn't set.
      dateStr = "";
    }
    else if (type == null || type.equalsIgnoreCase("wsdl1")) {
      String formatString;
      if (hasDate) {
        if (hasTime) {
          formatString = "MM/dd/yyyy HH:mm:ss";
        }
        else {
          formatString = "MM/dd/yyyy";
        }
      }
      else if (hasTime) {
        formatString = "HH:mm:ss";
      }
      else {
        // Neither date nor time requested.
        return "";
      }
      SimpleDateFormat format = new SimpleDateFormat(formatString, Locale.US);
      dateStr = format.format(new Date(dateValue));
    }
    else if (type.equalsIgnoreCase("iso8601")) {
      if (hasTime) {
        dateStr = DateUtils.formatIso8601(new Date(dateValue), true);
      }
      else {
        dateStr = DateUtils.formatIso8601(new Date(dateValue));
      }
    }
    else if (type.equalsIgnoreCase("millis")) {
      // Long date value in millis.
      dateStr = Long.toString(dateValue);
    }
    else {
      throw new ServiceException("Unknown date format type " + type);
    }
    return dateStr;
  }
}
