// Stand-in for the B4J runtime's DateTime keywords (no registry serves it): the clock and the
// settable date and time patterns, an empty pattern meaning the default one.
package anywheresoftware.b4a.keywords;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTime {
	private static String dateFormat = "MM/dd/yyyy";
	private static String timeFormat = "HH:mm:ss";

	public static long getNow() {
		return System.currentTimeMillis();
	}

	/** The month of the ticks, 1 to 12. */
	public static int GetMonth(long ticks) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ticks);
		return c.get(Calendar.MONTH) + 1;
	}

	public static String getDateFormat() {
		return dateFormat;
	}

	public static void setDateFormat(String pattern) {
		dateFormat = pattern;
	}

	public static String getTimeFormat() {
		return timeFormat;
	}

	public static void setTimeFormat(String pattern) {
		timeFormat = pattern;
	}

	private static SimpleDateFormat datePattern() {
		return new SimpleDateFormat(dateFormat.isEmpty() ? "MM/dd/yyyy" : dateFormat);
	}

	private static String timePattern() {
		return timeFormat.isEmpty() ? "HH:mm:ss" : timeFormat;
	}

	public static String Date(long ticks) {
		return datePattern().format(new Date(ticks));
	}

	public static String Time(long ticks) {
		return new SimpleDateFormat(timePattern()).format(new Date(ticks));
	}

	/** The ticks of today at the time written with the time pattern. */
	public static long TimeParse(String time) throws ParseException {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		return new SimpleDateFormat("yyyy-MM-dd " + timePattern()).parse(today + " " + time).getTime();
	}
}
