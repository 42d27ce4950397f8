/*
 * Formats dates as locale-aware strings, shifts an instant between time zones and turns a past
 * date into a relative phrase such as an hour ago. The three formatting methods share one shape:
 * on API 18 and up they ask the platform for the best pattern for a skeleton in the default
 * locale, and below that they use the stock java.text date or date-time instance. A null zone ID
 * leaves the formatter on the device zone. The relative phrase is computed with Joda-Time against
 * the current clock and read from string resources, so it needs a Context.
 */
package br.com.torrenor.android.util;

import android.content.Context;
import android.os.Build;

import br.com.torrenor.android.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;

public class DateUtils {

	/**
	 * @return DateFormat with full date time minus the second configuration.
	 */
	public static DateFormat getFullDateTimeInstanceWithoutSeconds() {
		SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance();
		// Drops each run of s together with the non-letter characters on both sides, so a pattern
		// such as dd/MM/yyyy HH:mm:ss becomes dd/MM/yyyy HH:mm.
		sdf.applyPattern(sdf.toPattern().replaceAll("[^\\p{Alpha}]*s+[^\\p{Alpha}]*", ""));
		return sdf;
	}

	public static String formatShortDate(Context context, Date date, String timezone) {
		String s;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// The skeleton only lists fields; the platform picks their order, separators and
			// widths for the locale, giving weekday, month, day, two-digit year, hour and minute.
			String format = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "EMMddyyhhmm");
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
			simpleDateFormat.applyPattern(format);
			// An unknown zone ID makes TimeZone.getTimeZone return GMT rather than fail.
			if (timezone != null)
				simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
			s = simpleDateFormat.format(date);
		} else {
			DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance();
			if (timezone != null)
				dateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
			s = dateFormat.format(date);
		}
		return s;
	}

	public static String formatShortDateWithFullWeekname(Context context, Date date, String timezone) {
		String s;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// The EEEE skeleton asks for the full weekday name instead of the short one.
			String format = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEEMMddyyhhmm");
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
			simpleDateFormat.applyPattern(format);
			if (timezone != null)
				simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
			s = simpleDateFormat.format(date);
		} else {
			DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance();
			if (timezone != null)
				dateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
			s = dateFormat.format(date);
		}
		return s;
	}
	
	public static String formatDate(Context context, Date date, String timezone) {
		String s;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// Date only: the skeleton has no hour or minute fields, and the fallback below is a
			// date instance rather than a date-time one.
			String format = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEEMMddyy");
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
			simpleDateFormat.applyPattern(format);
			if (timezone != null)
				simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
			s = simpleDateFormat.format(date);
		} else {
			DateFormat dateFormat = SimpleDateFormat.getDateInstance();
			if (timezone != null)
				dateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
			s = dateFormat.format(date);
		}
		return s;
	} 
	
	/**
	 * Transfer the date to the given timezone.
	 * @param date The date.
	 * @param timezone The timezone to use.
	 * @return The date with the timezone in the calendar.
	 */
	public static Date transferDateToTimezone(Date date, String timezone) {
		// Read in the target zone, the result shows the clock time the input showed in the device
		// zone: 15:00 at UTC-3 comes back as the instant that is 15:00 at UTC+1.
		long localtime = date.getTime();
		// Shifts the instant by the difference of the zones' offsets at that instant, summer time
		// included. Example: device at UTC-3 (-10800000 ms), target UTC+1 (3600000 ms), so
		// 14400000 ms (4 hours) are subtracted.
		long alteredTime = localtime - (
			TimeZone.getTimeZone(timezone).getOffset(localtime)															
				-
			TimeZone.getDefault().getOffset(localtime)
		);      
		Calendar alteredTimeCalendar = Calendar.getInstance ( TimeZone.getTimeZone(timezone) );        
		alteredTimeCalendar.setTimeInMillis( alteredTime );
		return alteredTimeCalendar.getTime();
	}
	
	public static String getEllapsedTime(Context context, Date date) {
		String message;
		
		DateTime initialDate = new DateTime(date);
		DateTime finalDate = DateTime.now();
		
		// Compares calendar days through day of year; when they differ, whole days between the two
		// midnights decide. A date at 23:30 read at 00:10 the next day gives 1, so yesterday,
		// though only forty minutes passed.
		if(initialDate.withTimeAtStartOfDay().getDayOfYear() != finalDate.withTimeAtStartOfDay().getDayOfYear()) {
		    Days days = Days.daysBetween(initialDate.withTimeAtStartOfDay(), finalDate.withTimeAtStartOfDay());
			int counter = days.getDays();
			if(counter == 1) {
				return context.getString(R.string.AMESSAGE_YESTERDAY);
			}
			else if(counter > 1) {
				return context.getString(R.string.AMESSAGE_MULTIPLE_DAYS_AGO, counter);
			}
		}
		
		// Same day, or no whole day in between: count hours, then minutes
		Hours hours = Hours.hoursBetween(initialDate, finalDate);
		// Whole hours, rounded down: 1 hour 59 minutes gives 1, so an hour ago.
		int counter = hours.getHours();
		if(counter == 1) {
			message = context.getString(R.string.AMESSAGE_AN_HOUR_AGO);
		}
		else if(counter > 1) {
			message = context.getString(R.string.AMESSAGE_MULTIPLE_HOURS_AGO, counter);
		}
		else {
			Minutes minutes = Minutes.minutesBetween(initialDate, finalDate);
			counter = minutes.getMinutes();
			if(counter == 0) {
				message = context.getString(R.string.AMESSAGE_RIGHT_NOW);
			}
			else if(counter == 1) {
				message = context.getString(R.string.AMESSAGE_A_MINUTE_AGO);
			}
			else {
				message = context.getString(R.string.AMESSAGE_MULTIPLE_MINUTES, counter);	
			}
		}
		
		return message;
	}
}
