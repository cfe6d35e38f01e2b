/*
 * Time helpers. They shift between device time and UTC-shifted epoch values using the default
 * zone's current offset, build relative "ago" labels from localized suffixes, and format dates
 * with fixed patterns. They also compute age and day gaps. The suffix strings are read once at
 * class load from MekaApplication's context, so that context must exist before the class is first
 * used.
 */
package com.pelviria.util;

import com.pelviria.MekaApplication;
import com.pelviria.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtil {

	public static final String monthAgo =  " " +  MekaApplication.getContext().getString(R.string.month_ago);
	public static final String weekAgo =  " " + MekaApplication.getContext().getString(R.string.week_ago);
	public static final String daysAgo =  " " + MekaApplication.getContext().getString(R.string.day_ago);
	public static final String hoursAgo =  " " + MekaApplication.getContext().getString(R.string.hour_ago);
	public static final String minAgo =  " " + MekaApplication.getContext().getString(R.string.min_ago);
	public static final String justNow =  " " + MekaApplication.getContext().getString(R.string.just_now);

    /**
     * second turns milliseconds into seconds in getTimeAgo. month is fixed at 30 days, so year is
     * 360 days.
     */
    static int second = 1000;
	// units below are in seconds
	static int minute = 60;
	static int hour = 60 * minute;
	static int day = 24 * hour;
	static int week = 7 * day;
	static int month = 30 * day;
	static int year = 12 * month;

	// get current time shifted to UTC
	public static long getCurrentUtcTime() {
		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();
		int offset =  tz.getRawOffset();

		if(tz.inDaylightTime(new Date())){
			offset = offset + tz.getDSTSavings();
		}
		long currentUTCTime = cal.getTimeInMillis() - offset;

		return currentUTCTime;
	}

	// get local time from utc time
	public static long getLocalTimeFromUTC(long serverUtcDate){
		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();
		int offset =  tz.getRawOffset();

		if(tz.inDaylightTime(new Date())){
			offset = offset + tz.getDSTSavings();
		}
		long localTime = serverUtcDate + offset;
		return localTime;
	}

    /**
     * Under 3 minutes gives justNow. Under an hour gives whole minutes (600 s gives "10" plus
     * minAgo), then hours under a day, then days under a week. Up to 360 days gives "MMM dd", and
     * anything older adds the year. Math.abs makes future timestamps read like past ones.
     */
    public static String getTimeAgo(long ts) {
        long now = System.currentTimeMillis();
		// Calculate difference in milliseconds
		long diff = now - ts;

		// difference in seconds
		int diffSeconds = Math.abs((int)(diff/second));

		String what = "";

		if (diffSeconds<minute*3){

			what= justNow;

		}else if (diffSeconds<hour) {

			what = diffSeconds/minute + minAgo;

		}else if(diffSeconds<day){

			what = diffSeconds/hour + hoursAgo;

		}else if(diffSeconds<week){

			what = diffSeconds/day + daysAgo;

		}else if(diffSeconds < year) {
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd", Locale.getDefault());
            what = sdf.format(new Date(ts));
        }else{
			SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
			what = sdf.format(new Date(ts));
		}

		return  what;
	}

	public static String getDateInString(long ms){
		// Formatted in the device's default time zone with US digits.
		SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy", Locale.US);
		String date = format.format(new Date(ms));
		return date;
	}

	public static String getYearOfBirth(long ms){
		SimpleDateFormat format = new SimpleDateFormat("yyyy", Locale.US);
		String date = format.format(new Date(ms));
		return date;
	}

	/**
	 * Whole years since the birthday, one less before this year's birthday: born December 2000
	 * and asked in January 2020 gives 19.
	 */
	public static int getAge(long birthday){
		Calendar today = Calendar.getInstance();
		Calendar dob = Calendar.getInstance();
		dob.setTimeInMillis(birthday);
		int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
		dob.set(Calendar.YEAR, today.get(Calendar.YEAR));
		if (dob.get(Calendar.DAY_OF_YEAR) > today.get(Calendar.DAY_OF_YEAR))
			age--;
		return age;
	}

	public static String getBirthdayInString(long ms){
		Date date = new Date(ms);
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
		return format.format(date);
	}

	/**
	 * Formats the UTC-shifted clock in the local zone, so the result is today's date in UTC.
	 */
	public static String getCurrentDateInString(){
		return getDateInString(getCurrentUtcTime());
	}

	public static String getMessageTime(long timeStamp){
		SimpleDateFormat format = new SimpleDateFormat("hh:mm aa", Locale.US);
		String date = format.format(new Date(timeStamp));
		return date;
	}

	/**
	 * No Locale is passed, so month names follow the device default.
	 */
	public static String getShortDateFormat(long timeStamp) {
		String DATE_FORMAT_NOW = "MMM dd, yyyy";
		return new SimpleDateFormat(DATE_FORMAT_NOW).format(new Date(timeStamp));
	}

	public static String getShortTimeFormat(long timeStamp) {
		String DATE_FORMAT_NOW = "HH:mm";
		return new SimpleDateFormat(DATE_FORMAT_NOW).format(new Date(timeStamp));
	}

    /**
     * Whole days between the UTC-shifted clock and timeStamp, truncated and made positive: 36
     * hours gives 1.
     */
    public static int getDaysAgo(long timeStamp){
		long mills = getCurrentUtcTime() - timeStamp;

		int days = (int) Math.abs(mills/ 1000 / 60 / 60 / 24);

		return days;
	}

}
