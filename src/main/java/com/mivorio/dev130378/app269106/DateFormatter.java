package com.mivorio.dev130378.app269106;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

/**
 * Dates of the feed entries. They are stored as UTC "yyyy-MM-dd HH:mm:ss", which sorts as text;
 * parse reads the RFC 822 dates of RSS and the ISO 8601 dates of Atom into that form.
 */
final class DateFormatter {
	private static final String STORAGE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * The first pattern that parses wins, so forms with seconds come before those without.
	 */
	private static final String[] FEED_FORMATS = {
		"EEE, dd MMM yyyy HH:mm:ss Z",
		"dd MMM yyyy HH:mm:ss Z",
		"EEE, dd MMM yyyy HH:mm Z",
		"dd MMM yyyy HH:mm Z",
		"yyyy-MM-dd'T'HH:mm:ss.SSSZ",
		"yyyy-MM-dd'T'HH:mm:ssZ",
		"yyyy-MM-dd'T'HH:mmZ",
		"yyyy-MM-dd",
	};

	private DateFormatter() {
	}

	static String now() {
		return format(System.currentTimeMillis());
	}

	static String format(long millis) {
		// Kept in UTC so the stored text sorts in time order.
		return DateFormats.getUtcDateFormat(STORAGE_FORMAT, false).format(new Date(millis));
	}

	/** A feed date in the storage form; a date that cannot be read gives now(). */
	static String parse(String value) {
		if (value != null) {
			// ISO 8601 zones ("Z", "+01:00") become the RFC 822 form ("+0000", "+0100").
			String date = value.trim().replaceAll("Z$", "+0000").replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2");
			for (String pattern : FEED_FORMATS) {
				try {
					return format(DateFormats.getUtcDateFormat(pattern, false).parse(date).getTime());
				} catch (ParseException e) {
					// try the next format
				}
			}
		}
		// A missing or unreadable date gives the current time, so that entry sorts as newest.
		return now();
	}

	/** A stored date in the device's time zone and style, for display. */
	static String toLocal(String stored) {
		try {
			Date date = DateFormats.getUtcDateFormat(STORAGE_FORMAT, false).parse(stored);
			// Shown in the device's default time zone; an unreadable stored value is returned
			// unchanged.
			return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
		} catch (ParseException e) {
			return stored;
		}
	}
}
