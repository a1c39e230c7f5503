package org.lornevio.controleponto;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Converts between Calendar and the text stored in the database: local wall time as
 * yyyy-MM-dd'T'HH:mm:ss, with no zone, so that SQLite compares it as text and reads it with
 * strftime and datetime. A new format is made on each call, since background tasks call it too.
 */
public final class ISO8601 {

	private static final String FORMATO = "yyyy-MM-dd'T'HH:mm:ss";

	public static String fromCalendar(Calendar calendar) {
		if (calendar == null) {
			return null;
		}
		return new SimpleDateFormat(FORMATO, Locale.US).format(calendar.getTime());
	}

	public static Calendar toCalendar(String iso8601string) throws ParseException {
		if (iso8601string == null) {
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new SimpleDateFormat(FORMATO, Locale.US).parse(iso8601string));
		return calendar;
	}
}
