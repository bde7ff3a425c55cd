package com.mivorio.dev245803.app290191;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the dates of feeds (RFC 822 in RSS, ISO 8601 in Atom and Dublin Core) and shows them
 * relative to now.
 */
final class RssDateFormatter {

    private static final String[] RFC_822 = {"EEE, d MMM yyyy HH:mm:ss z", "d MMM yyyy HH:mm:ss z", "EEE, d MMM yyyy HH:mm z"};
    private static final String[] ISO_8601 = {"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mmZ", "yyyy-MM-dd"};

    private RssDateFormatter() {
    }

    /** Returns null when the text is in none of the formats. */
    static Date parse(String text) {
        text = text.trim();
        String[] patterns = RFC_822;
        if (text.length() > 4 && text.charAt(4) == '-') {
            // ISO 8601: drop fractions of a second, write the zone as +hhmm.
            text = text.replaceFirst("\\.\\d+", "").replaceFirst("Z$", "+0000").replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
            patterns = ISO_8601;
        }
        for (String pattern : patterns) {
            ParsePosition pos = new ParsePosition(0);
            Date date = new SimpleDateFormat(pattern, Locale.US).parse(text, pos);
            if (date != null && pos.getIndex() == text.length()) return date;
        }
        return null;
    }

    /** "5 minutes ago", "Yesterday", or the date itself when older than a week. */
    static String format(Context ctx, Date date, Date now) {
        return DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
