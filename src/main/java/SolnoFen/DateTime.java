/*
 * Parses date strings by trying a fixed list of SimpleDateFormat patterns, and formats dates,
 * always with the US locale. Static helpers do the parsing and formatting. An instance wraps a
 * Calendar set at construction from one of several sources: now, a Date, a string parsed by
 * parseAny, epoch millis, or a string read with one given pattern. Instance getters read that
 * calendar, while the add methods change it in place and return the same object for chaining. A
 * string that fits no pattern raises DriverException 202; only parseWithFormat returns null
 * instead.
 */
package SolnoFen;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/*
 * Contain commonly used date/time functions.
 */
class DateTime {
	/**
	 * The US locale makes day and month names in the patterns parse and print in English, whatever
	 * the default locale is.
	 */
	private static Locale LOCALE = Locale.US;
	/**
	 * Tried in this order by parseAny. When several patterns accept a value and the literal-Z rule
	 * in pickBestMatch does not apply, the earliest of them in this array wins.
	 */
	public static final String[] FORMATS = { "EEE, d MMM yy HH:mm:ss Z",
		"EEE, d MMM yyyy HH:mm:ss Z",
		"d MMM yy HH:mm:ss Z",
		"d MMM yyyy HH:mm:ss Z",
		"MM/dd/yyyy HH:mm:ss",
		"EEEE, MMMM dd, yyyy h:mm:ss a",
		"yyyy'-'MM'-'dd'T'HH':'mm':'ss",
		"yyyy'-'MM'-'dd HH':'mm':'ss'Z'",
		"M/d/yyyy hh:mm:ss a",
		"M/d/yyyy hh:mm a",
		"EEEE, MMMM dd, yyyy h:mm:ss a",
		"EEEE, MMMM dd yyyy h:mm a",
		"yyMMddHHmmssZ",
		"yyyyMMddHHmmssZ",
		"yyyyMMddHHmmss'Z'",
		"yyMMddHHmmss'Z'",
		"yyMMddHHmmsszzzz",
		"yyyyMMddHHmmsszzzz",
		"yyyyMMddHHmmssSSSS",
		"dd-MMM-yyyy HH:mm:ss"};
	private Calendar calendar = null;

	/*
	 * Parse a date string into a date type.
	 */
	static Date parseWithFormat(String format, String value) {
		try {
			SimpleDateFormat simple = new SimpleDateFormat(format, LOCALE);
			// A quoted 'Z' is literal text, so no zone is read from the value; GMT is assumed for
			// those patterns instead of the default zone.
			if (format.endsWith("'Z'"))	{
				simple.setTimeZone(TimeZone.getTimeZone("GMT"));
			}

			return simple.parse(value);
		}
		catch (Exception ex) {
			// Any failure, including a value the pattern rejects, yields null so that callers can
			// try the next pattern.
			return null;
		}
	}

	public static String defaultDateString() {
		return formatCurrent("MM/dd/yyyy HH:mm:ss");
	}

	/*
	 * Using format string, parse current date time to a string.
	 */
	public static String formatCurrent(String format) {
		return new DateTime().formatDate(format);
	}

	/*
	 * Automatically parse date string with as many format as possible.
	 */
	static Date parseAny(String value) {
		return parseWithFormats(value, true);
	}

	static Date parseWithFormats(String value, boolean autoCorrect) {
		return parseWithCandidates(value, FORMATS, autoCorrect);
	}

	static Date pickBestMatch(Vector formats, Vector dates, String value) {
		if (formats.size() == 0) {
			return null;
		}

		// Scans the matches from last to first, so among literal-Z patterns the one latest in
		// FORMATS wins.
		for (int idx = formats.size() - 1; idx >= 0; idx--) {
			String candidate = (String)formats.get(idx);
			String copy = value;

			// Stripping the quoted Z from the pattern and the Z from the value, then comparing
			// lengths, checks that the value has exactly the pattern's width. For example,
			// yyyyMMddHHmmss'Z' leaves 14 characters, which matches a value of 14 digits followed
			// by Z.
			if (candidate.endsWith("'Z'") && copy.endsWith("Z")) {
				candidate = candidate.substring(0, candidate.length() - 3);
				copy = copy.substring(0, copy.length() - 1);

				if (candidate.length() == copy.length()) {
					return (Date)dates.get(idx);
				}
			}
		}

		// When no length matches, falls back to the first pattern that parsed, in FORMATS order.
		return (Date)dates.get(0);
	}

	static Date parseWithCandidates(String value, String[] candidates, boolean autoCorrect) {
		try	{
			Vector possible = new Vector();
			Vector parsed = new Vector();
			Date temp = null;

			for (int idx = 0; idx < candidates.length; idx++) {
				if ((temp = parseWithFormat(candidates[idx], value)) != null) {
					possible.add(candidates[idx]);
					parsed.add(temp);
				}
			}

			// An empty match list makes pickBestMatch return null, which drops through to the
			// exception below.
			if ((temp = pickBestMatch(possible, parsed, value)) != null) {
				return temp;
			}
		}
		catch (Exception ex)
		{
		}

		// Reached when no pattern matched, and also when any step above threw, because that
		// exception is swallowed.
		throw new DriverException(202, "Date string is in an unknown format.");
	}

	/*
	 * Convert a date to a string.
	 */
	static String formatWith(Date date, String format) {
		try {
			SimpleDateFormat simple = new SimpleDateFormat(format, LOCALE);
			return simple.format(date);
		}
		catch (Exception ex) {
			throw new DriverException(202, "Could not understand date format string.");
		}
	}

	static String normalizeTimestamp(String value) throws DriverException {
		// Removes only the first parenthesized section before parsing, so "x (y) z" becomes "x
		// z". The result is always reformatted as MM/dd/yyyy HH:mm:ss.
		int start = value.indexOf('(');
		int end = value.indexOf(')');

		if (start > -1 && end > start) {
			value = value.substring(0, start) + value.substring(end + 1);
		}

		return formatWith(parseAny(value), "MM/dd/yyyy HH:mm:ss");
	}

	/*
	 * Get the current date and time in RFC format.
	 */
	public static String formatRfc1123Now() {
		return formatCurrent("EEE, d MMM yyyy HH:mm:ss Z");
	}

	/*
	 * Return the current date time offset.
	 */
	public static int currentOffsetHours(Date date) {
		int hours = 0;
		Calendar cal = Calendar.getInstance();
		// The raw zone offset of the default zone is taken in whole hours; integer division
		// truncates, so 19800000 ms gives 5. An hour is added when the date, or now if it is null,
		// falls in daylight time.
		hours = cal.get(Calendar.ZONE_OFFSET) / (1000 * 60 * 60);

		if (cal.getTimeZone().inDaylightTime(date == null ? new Date() : date)) {
			hours++;
		}

		return hours;
	}

	/*
	 * Create an instance of date time.
	 */
	public static DateTime create() {
		return new DateTime();
	}

	public DateTime() {
		this(new Date());
	}

	public DateTime(Date date) {
		calendar = Calendar.getInstance();
		calendar.setTime(date);
	}

	public DateTime(String date) {
		this(parseAny(date));
	}

	public DateTime(long time) {
		calendar = Calendar.getInstance();
		TimeZone zone = calendar.getTimeZone();
		calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
		calendar.setTime(new Date(time));
		calendar.setTimeZone(zone);
	}

	public DateTime(String date, String format) {
		this(parseWithCandidates(date, new String[] { format }, false));
	}

	@Override
	public String toString() {
		return formatDate("MM/dd/yyyy HH:mm:ss");
	}

	public String formatDate(String format) {
		return formatWith(getDate(), format);
	}

	public Date getDate() {
		return calendar.getTime();
	}

	public long getUtcMillis() {
		// Works on a clone so that the instance's own calendar stays unchanged; changing the
		// clone's zone does not alter the millisecond instant.
		Calendar result = (Calendar)calendar.clone();
		result.setTime(getDate());
		result.setTimeZone(TimeZone.getTimeZone("GMT"));
		long value = result.getTimeInMillis();
		return value;
	}

	public long getEpochMillis() {
		Calendar result = (Calendar)calendar.clone();
		result.setTime(getDate());
		long value = result.getTimeInMillis();
		return value;
	}

	public String formatUtc(String format) {
		Calendar result = (Calendar)calendar.clone();
		result.setTime(getDate());
		result.setTimeZone(TimeZone.getTimeZone("GMT"));
		SimpleDateFormat simple = new SimpleDateFormat(format, LOCALE);
		// The formatter's GMT zone decides the printed fields, so the output is in GMT whatever
		// the instance's zone is.
		simple.setTimeZone(TimeZone.getTimeZone("GMT"));
		return simple.format(result.getTime());
	}

	public int getOffsetHours() {
		return currentOffsetHours(getDate());
	}

	public String getOffsetString() {
		String output = "";
		int offhour = getOffsetHours();

		// Adds a sign and pads to two digits: -5 gives -05:00, -11 gives -11:00, 3 gives +03:00
		// and 0 gives +00:00.
		if (offhour > 0) {
			output += offhour;
		}
		else {
			output += -offhour;
		}

		if (offhour <= -10) {
			output = "-" + output + ":00";
		}
		else if (offhour < 0) {
			output = "-0" + output + ":00";
		}
		else if (offhour < 10) {
			output = "+0" + output + ":00";
		}
		else {
			output = "+" + output + ":00";
		}

		return output;
	}

	public int getDayOfMonth() {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public int getYear() {
		return calendar.get(Calendar.YEAR);
	}

	/**
	 * The add methods mutate this instance and return it, so calls can be chained.
	 */
	public DateTime addMillis(long millis) {
		calendar.setTimeInMillis(calendar.getTimeInMillis() + millis);
		return this;
	}

	public DateTime addMinutes(int minutes) {
		calendar.add(Calendar.MINUTE, minutes);
		return this;
	}

	public DateTime addSeconds(int seconds) {
		calendar.add(Calendar.SECOND, seconds);
		return this;
	}

	public int compareWith(DateTime date) {
		// Negative, zero or positive as this instant is before, equal to or after the other one.
		return getDate().compareTo(date.getDate());
	}
}
