package esec.util;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The TimeZoneUtils class contains methods for helping timezone calculations
 */
public class TimeZoneUtils {
	/**
	 * The GMT time zone @see java.util.TimeZone
	 */
	public static final TimeZone GMT = TimeZone.getTimeZone("GMT");


	/**
	 * Takes a Calendar object in the local timezone and returns a Calendar in the UTC timezone (setTimeZone(GMT))
	 * @param localTime
	 * 		java.util.Calendar - In the local timezone
	 * @return
	 * 		Calendar in the UTC timezone
	 */
	public static final Calendar localTimeToUtcTime(Calendar localTime) {
		// Convert it!
		Calendar utcTime = Calendar.getInstance();
		// Only the zone used to read fields changes; the instant stays the same, e.g. 12:00 at
		// UTC-3 reads as 15:00 here.
		utcTime.setTimeZone(GMT);
		// Only the instant in milliseconds is taken, so the given Calendar keeps its own zone.
		utcTime.setTime(localTime.getTime());
		return utcTime;
	}


	/**
	 * Takes a Calendar object in the UTC timezone (setTimeZone(GMT)) and returns a Calendar in the local timezone
	 * @param utcTime
	 * 		java.util.Calendar - In the UTC timezone
	 * @return
	 * 		Calendar in the local timezone
	 */
	public static final Calendar utcTimeToLocalTime(Calendar utcTime) {
		// Convert it!
		Calendar localTime = Calendar.getInstance();
		// The JVM default zone is read on every call, so changing the default affects later
		// conversions.
		localTime.setTimeZone(TimeZone.getDefault());
		localTime.setTime(utcTime.getTime());
		return localTime;
	}
}
