/*
 * Static helpers that parse, reformat and shift date strings with SimpleDateFormat and Calendar.
 * Timestamp input is normalised before parsing: any Z is rewritten as a +00:00 offset. The
 * string-reformatting methods then also cut the colon out of the offset so it fits the Z pattern.
 * Parse failures fall back to the input string, null or the current time rather than throwing a
 * parse exception. The calendar helpers chain through getCalendar, which builds a calendar from a
 * string, and getCalendarToString, which formats it back.
 */
package com.zenravel.client.android.mobyk.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Class containing generic date utils method
 */
public class DateUtils {

    private static final String TAG = "DateUtils";

    /**
     * Mix of textual and ISO-style patterns, with and without time zone and milliseconds.
     */
    static final String[] possibleFormats = new String[]{
            "EEE, dd MMM yyyy HH:mm:ss z",
            "EEE, dd MMM yyyy HH:mm zzzz",
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSSzzzz",
            "yyyy-MM-dd'T'HH:mm:sszzzz",
            "yyyy-MM-dd'T'HH:mm:ss z",
            "yyyy-MM-dd'T'HH:mm:ssz",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd'T'HHmmss.SSSz",
            "yyyy-MM-dd"};

    /**
     * Method to return date string by format
     */
    public static String getDateStringWithFormat(String date, String format) {
        return getDateStringWithFormat(date, format, Locale.getDefault());
    }

    /**
     * Method to return date string by format
     */
    public static String getDateStringWithFormat(String date, String format, Locale local) {

        String mDate;
        Calendar calendarParse = GregorianCalendar.getInstance();

        // Every Z in the input is replaced, not just a trailing one.
        String dateParse = date.replace("Z", "+00:00");
        try {
            // Drops the character at index 22, the offset colon in a second-precision timestamp.
            // For example, 2020-01-02T03:04:05Z becomes ...05+00:00 and then ...05+0000. Strings
            // shorter than 23 characters make substring throw IndexOutOfBoundsException, which
            // leads to the catch below.
            dateParse = dateParse.substring(0, 22) + dateParse.substring(23);
            Date d = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ",
                    Locale.getDefault()).parse(dateParse);
            calendarParse.setTime(d);

            // Only the output uses the caller's locale; parsing above always uses the default
            // locale.
            SimpleDateFormat sdf = new SimpleDateFormat(format, local);

            if (calendarParse != null) {
                mDate = sdf.format(calendarParse.getTime());
            } else {
                mDate = date;
            }
        } catch (IndexOutOfBoundsException | ParseException e) {
            // if date is invalid, just return the input date as string
            mDate = date;
        }

        return mDate;

    }

    /**
     * Method to return date string by format
     */
    public static String getDateStringWithFormat(Date date, String format) {
        return getDateStringWithFormat(date, format, Locale.getDefault());
    }

    /**
     * Method to return date string by format
     */
    public static String getDateStringWithFormat(Date date, String format, Locale local) {

        String mDate = null;
        Calendar calendarParse = GregorianCalendar.getInstance();

        try {
            calendarParse.setTime(date);

            // Unlike the String overload, this has no fallback value, so mDate stays null if the
            // block stops before formatting.
            SimpleDateFormat sdf = new SimpleDateFormat(format, local);

            if (calendarParse != null) {
                mDate = sdf.format(calendarParse.getTime());
            }
        } catch (IndexOutOfBoundsException e) {
            // do nothing
        }
        return mDate;
    }

    /**
     * Input shorter than 27 characters, or input that does not parse with the millisecond pattern,
     * is returned unchanged.
     */
    public static CharSequence getDateStringWithMobydwarfFormat(String date, String output_format) {

        String date_string;
        Calendar calendarParse = GregorianCalendar.getInstance();
        String date_to_parse = date.replace("Z", "+00:00");
        try {
            // Same normalisation with milliseconds. In 2020-01-02T03:04:05.123+01:00 the offset
            // colon sits at index 26, so removing it yields +0100 for the .SSSZ pattern.
            date_to_parse = date_to_parse.substring(0, 26) + date_to_parse.substring(27);
            Date d = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                    Locale.getDefault()).parse(date_to_parse);
            calendarParse.setTime(d);

            SimpleDateFormat sdf = new SimpleDateFormat(output_format,
                    Locale.getDefault());
            if (calendarParse != null) {
                date_string = sdf.format(calendarParse.getTime());
            } else {
                date_string = date;
            }
        } catch (IndexOutOfBoundsException e) {
            // Failures are printed to standard error rather than logged, and the input is returned
            // as it was.
            date_string = date;
            e.printStackTrace();
        } catch (ParseException e) {
            date_string = date;
            e.printStackTrace();
        }
        return date_string;

    }

    /**
     * Method to parse an ISO 8601 date
     */
    public static Date getDateForStringFormated(String dateString) {
        Date date = null;
        if (dateString != null) {
            // Null input returns null without parsing, and a parse failure is logged and also
            // gives null. Unlike the reformatting methods, this leaves the offset colon in place.
            SimpleDateFormat sdf_output_timezone =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
            String dateString_replace = dateString.replace("Z", "+00:00");

            TimeZone gmtTime = TimeZone.getDefault();
            sdf_output_timezone.setTimeZone(gmtTime);
            try {
                date = sdf_output_timezone.parse(dateString_replace);
            } catch (ParseException e) {
                Log.e(TAG, "Failed to parse date", e);
            }
        }
        return date;
    }

    /**
     * Method to parse a date with the given format
     */
    public static Date getDateForStringFormated(String dateString, String output) {
        // Same null and failure handling as the ISO overload, but with the caller's pattern and no
        // Z rewriting.
        Date date = null;
        if (dateString != null) {
            SimpleDateFormat sdf_output_timezone =
                    new SimpleDateFormat(output, Locale.getDefault());
            TimeZone gmtTime = TimeZone.getDefault();
            sdf_output_timezone.setTimeZone(gmtTime);
            try {
                date = sdf_output_timezone.parse(dateString);
            } catch (ParseException e) {
                Log.e(TAG, "Failed to parse date", e);
            }
        }
        return date;
    }

    /**
     * Method to get the date in String form the date and time of the calendar
     */
    public static String getDateStringFormat(GregorianCalendar date, String format) {
        return getCalendarToString(date, format, Locale.getDefault());
    }

    public static String getCurrentFormatedDate() {
        GregorianCalendar date = new GregorianCalendar();
        // Current local time in this pattern, for example 2020-01-02T03:04:05+0100.
        return getDateStringFormat(date, "yyyy-MM-dd'T'HH:mm:ssZ");
    }

    public static boolean isValidDate(String date) {

        boolean valid = false;
        try {
            String dateString_replace = date.replace("Z", "+00:00");
            // Only a ParseException maps to false; the parsed date itself is discarded.
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(dateString_replace);
            valid = true;
        } catch (ParseException e) {
            //just return valid as false
        }
        return valid;
    }

    /**
     * Method to get the short label of a month
     */
    public static String getMonthLabel(int month, Locale locale) {
        Locale mLocale = locale;
        Calendar c = getCalendar(null, null, mLocale);
        // Day 1 is set before the month so that a current day of 31 cannot roll into the following
        // month. Month is zero-based, so 1 with an English locale gives Feb.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.MONTH, month);
        return getCalendarToString(c, "MMM", mLocale);
    }

    /**
     * Method to get the first day of the current month
     */
    public static String getCurrentFirstDayOfMonth(String pattern, Locale locale) {
        return getFirstDayOfMonth(null, pattern, locale);
    }

    /**
     * Method to get the the first day of the month for a specific date
     */
    public static String getFirstDayOfMonth(String date, String pattern, Locale locale) {

        // A null or unparseable date starts from the current time.
        Calendar calendar = getCalendar(date, pattern, locale);

        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        // Both the 24-hour and 12-hour fields are set, so either resolution yields midnight;
        // milliseconds are not reset.
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.AM_PM, Calendar.AM);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        return getCalendarToString(calendar, pattern, locale);

    }

    public static String changeMonth(int valueMonthModified, String date, String pattern, Locale locale) {
        Calendar calendar = getCalendar(date, pattern, locale);

        // Calendar.add clamps the day when the target month is shorter, so 2020-01-31 plus 1 gives
        // 2020-02-29. A negative value moves back.
        calendar.add(Calendar.MONTH, valueMonthModified);
        return getCalendarToString(calendar, pattern, locale);
    }


    public static Calendar getCalendar(String date, String pattern, Locale locale) {
        if (locale == null) {
            locale = Locale.getDefault();
        }
        GregorianCalendar calendar = (GregorianCalendar) GregorianCalendar.getInstance(locale);
        // With a null date the pattern is never used, and the calendar holds the current time, as
        // it also does when parsing fails.
        if (date != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, locale);

            Date currentParsedDate;
            try {
                currentParsedDate = simpleDateFormat.parse(date);
                calendar.setTime(currentParsedDate);
            } catch (ParseException e) {
                // do nothing keep calendar instance
            }
        }
        return calendar;
    }

    public static String getCalendarToString(Calendar calendar, String pattern, Locale locale) {
        String returnDate = null;
        // A null calendar returns null instead of throwing.
        if (calendar != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale);
            returnDate = sdf.format(calendar.getTime());
        }
        return returnDate;
    }
}
