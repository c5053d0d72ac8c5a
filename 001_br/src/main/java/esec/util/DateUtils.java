package esec.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers in the default time zone.
 */
public final class DateUtils {

	private static final long DAY = 24L * 60 * 60 * 1000;

	private DateUtils() {
	}

	/**
	 * @return the start (00:00:00.000) of date's day
	 */
	public static Date midnightOf(Date date) {
		Calendar c = toCalendar(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * Whole days from start to end, negative when end is before start. Rounded, so that a
	 * daylight-saving hour between two midnights does not lose a day.
	 */
	public static int daysBetween(Date start, Date end) {
		return (int) Math.round((end.getTime() - start.getTime()) / (double) DAY);
	}

	public static Calendar toCalendar(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c;
	}
}
