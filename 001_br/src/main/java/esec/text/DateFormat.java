/*
 * Turns a Date into text with a fixed pattern per language, chosen by the first two letters of a
 * locale string. The shared format(Date, String) fills in the pattern from a Calendar in the
 * default time zone, replacing each placeholder with a zero-padded number. The Portuguese form
 * gives a day-first date with the 24-hour clock, and the English form a month-first date with the
 * 12-hour clock and an AM or PM marker.
 */
package esec.text;

import esec.util.Strings;

import java.util.Calendar;
import java.util.Date;

public abstract class DateFormat {
	
	public static final String LOCALE_PT = "pt";

	public static final String LOCALE_EN = "en";
	
	private static final String[] LOCALES = new String[] {LOCALE_PT, LOCALE_EN};

	public static class DateFormat_pt extends DateFormat {
		@Override
		public String format(Date date) {
			return super.format(date, "dd/MM/yyyy hh:mm:ss");
		}
	}
	
	public static class DateFormat_en extends DateFormat {
		@Override
		public String format(Date date) {
			return super.format(date, "MM/dd/yyyy HH:mm:ss aa");
		}
	}

	public static DateFormat getInstance(String locale) {
		DateFormat dateFormat = null;
		// Locale strings shorter than two characters throw StringIndexOutOfBoundsException.
		// Matching ignores case, so "pt_BR" and "EN" both resolve, and any other prefix returns
		// null.
		String localePart = locale.substring(0, 2);
		if (LOCALE_PT.equalsIgnoreCase(localePart)) {
			dateFormat = new DateFormat_pt();
		} else if (LOCALE_EN.equalsIgnoreCase(localePart)) {
			dateFormat = new DateFormat_en();
		}
		return dateFormat;
	}

	public abstract String format(Date date);
	
	/**
	 * Here "HH" stands for the 12-hour clock and "hh" for the 24-hour clock.
	 */
	protected String format(Date date, String pattern) {
		String dateFormated = pattern;
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		
		// Each placeholder is replaced with digits, so later replacements cannot match text
		// already inserted; for 5 March 2024 14:07:09 the Portuguese pattern becomes 05/03/2024
		// 14:07:09.
		dateFormated = Strings.replace(dateFormated, "dd", this.intToString(c.get(Calendar.DATE)));
		// Calendar months start at 0, hence the +1.
		dateFormated = Strings.replace(dateFormated, "MM", this.intToString(c.get(Calendar.MONTH) + 1));
		dateFormated = Strings.replace(dateFormated, "yyyy", this.intToString(c.get(Calendar.YEAR)));
		dateFormated = Strings.replace(dateFormated, "HH", this.intToString(c.get(Calendar.HOUR)));
		dateFormated = Strings.replace(dateFormated, "hh", this.intToString(c.get(Calendar.HOUR_OF_DAY)));
		dateFormated = Strings.replace(dateFormated, "mm", this.intToString(c.get(Calendar.MINUTE)));
		dateFormated = Strings.replace(dateFormated, "ss", this.intToString(c.get(Calendar.SECOND)));
		
		// Only the English pattern contains aa; for the Portuguese one these replacements change
		// nothing.
		int am_pm = c.get(Calendar.AM_PM);
		
		if (Calendar.AM == am_pm) {
			dateFormated = Strings.replace(dateFormated, "aa", "AM");
		} else if (Calendar.PM == am_pm) {
			dateFormated = Strings.replace(dateFormated, "aa", "PM");
		}
		
		return dateFormated;
	}
	
	/**
	 * Pads single-digit values with a leading zero, so 5 becomes 05.
	 */
	private String intToString(int i) {
		return Strings.leftPad(new Integer(i).toString(), 2, '0');
	}
	
	public static String[] getLocales() {
		return LOCALES;
	}
}
