package com.zenravel.parser.utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of connector responses. Parsing tries the ISO-like formats the engine also reads
 * (mobyk DateUtils), longest first, and needs the whole text to match. Formatting writes
 * "yyyy-MM-dd'T'HH:mm:ssZ", the format the engine's DateUtils parses.
 */
public final class DateUtil {

    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    private static final String[] FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss z",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd"};

    private DateUtil() {
    }

    /**
     * @throws ParseException when the text is null or matches none of the formats
     */
    public static Date parseWithFormats(String date) throws ParseException {
        if (date == null)
            throw new ParseException("date is null", 0);
        String text = date.trim();
        for (String format : FORMATS) {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
            sdf.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = sdf.parse(text, pos);
            if (d != null && pos.getIndex() == text.length())
                return d;
        }
        throw new ParseException("Unparseable date: " + date, 0);
    }

    /**
     * Null gives null.
     */
    public static String formatDate(Date date) {
        if (date == null)
            return null;
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }
}
