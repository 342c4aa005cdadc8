/*
 * Holds a set of public, Serializable settings fields and turns the clock times among them, stored
 * as HHMM integers such as 1150, into 12-hour display text. Each time getter runs the same
 * pipeline: formatTime makes "H:mm" text, the shared hourSourceSdf parses it as a 24-hour time,
 * and hourSdf formats it as "h:mm a". getRangeDelivery first shifts delivery_time by the two
 * window offsets, then runs that pipeline on each end. If a number is not three or four digits
 * long, formatTime yields an empty string, parsing fails and the getter returns null.
 */
package com.pelleza.android.model;

import android.util.Log;

import com.pelleza.android.utils.AppUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class VcsInstance implements Serializable
{
	private static final long serialVersionUID = 7491802073769517648L;
	
	/**
	 * Both formats are static, so every instance shares them and they are not part of the
	 * serialized state. Locale.US keeps the AM/PM markers in English whatever the device locale.
	 */
	private static final transient SimpleDateFormat hourSdf = new SimpleDateFormat("h:mm a", Locale.US);
	private static final transient SimpleDateFormat hourSourceSdf = new SimpleDateFormat("HH:mm", Locale.US);
	
	private String tag = this.getClass().getSimpleName();
	
	public long id;
	public boolean arrival_notice_enabled;
	public boolean billing_code_enabled;
	public boolean billing_code_required;
	public ArrayList<String> billing_codes = new ArrayList<String>();
	/**
	 * Clock time as an HHMM integer: 1430 means 14:30, and getCutoffTime renders it as "2:30 PM".
	 */
	public long cutoff_time;
	public String company_coordinator;
	public String company_coordinator_phone;
	public long delivery_time;
	public String label;
	public String logo_url;
	public String meal_name;
	public String name;
	public long rolled_over_at;
	public long vcs_site_id;
	public String time_zone;
	public boolean demo;
	public boolean user_credit_card_required;
	public ArrayList<Integer> admin_user_profile_ids = new ArrayList<Integer>();
	
	/**
	 * Signed minute offsets that getRangeDelivery applies to delivery_time. When both are zero, no
	 * window is produced.
	 */
	public long window_start_offset;
	public long window_end_offset;
	public boolean login_required;
	
	public String getCutoffTime()
	{
		String time = formatTime(cutoff_time);
		try
		{
			Date hour = hourSourceSdf.parse(time);
			return hourSdf.format(hour);
		}
		catch(ParseException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The parsed Date holds only a time of day, placed on the epoch day in the default time zone
	 * because the pattern has no date fields.
	 */
	public Date getCutoffDate()
	{
		String time = formatTime(cutoff_time);
		try
		{
			return hourSourceSdf.parse(time);
		}
		catch(ParseException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns null when both offsets are zero, meaning no delivery window. Positive offsets are
	 * added as minutes to the HHMM number, e.g. 1150 + 60 = "12:50". Negative offsets go through
	 * AppUtils.subtractTimes using their absolute value.
	 */
	public String getRangeDelivery()
	{
		String startHour = null;
		String endHour = null;
		if(window_start_offset == 0 && window_end_offset == 0)
		{
			return null;
		}
		if(window_start_offset < 0)
		{
			long delivery = AppUtils.subtractTimes("" + delivery_time, "" + (window_start_offset * -1));
			startHour = formatTime(delivery);
		}
		else
		{
			startHour = formatTime(addMinutes(delivery_time, window_start_offset));
		}
		if(window_end_offset < 0)
		{
			String delivery = "" + delivery_time;
			endHour = formatTime(AppUtils.subtractTimes(delivery, "" + (window_end_offset * -1)));
		}
		else
		{
			endHour = formatTime(addMinutes(delivery_time, window_end_offset));
		}
		if(startHour != null && endHour != null)
		{
			
			try
			{
				// Each end is parsed back as a 24-hour time and reformatted, so delivery 1150 with
				// offsets 0 and 60 gives "11:50 AM-12:50 PM".
				Date startDate = hourSourceSdf.parse(startHour);
				Date endDate = hourSourceSdf.parse(endHour);
				return hourSdf.format(startDate) + "-" + hourSdf.format(endDate);
			}
			catch(ParseException e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Adds minutes to an HHMM number, carrying into the hour: 1150 plus 60 gives 1250.
	 */
	private long addMinutes(long time, long minutes)
	{
		// Converts to minutes since midnight, adds, then splits back: 1145 + 30 is 705 + 30 = 735
		// minutes, which becomes 12*100 + 15 = 1215.
		long total = time / 100 * 60 + time % 100 + minutes;
		return total / 60 * 100 + total % 60;
	}

	public String getDeliveryTime()
	{
		String time = formatTime(delivery_time);
		try
		{
			Date hour = hourSourceSdf.parse(time);
			return hourSdf.format(hour);
		}
		catch(ParseException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	private String formatTime(long time)
	{
		String stringTime = String.valueOf(time);
		String formatedTime = "";
		// Four digits split as HH:mm and three as H:mm, so 930 becomes "9:30". A one- or two-digit
		// value such as 45 matches neither branch and stays empty.
		if(stringTime.length() == 4)
		{
			formatedTime = stringTime.substring(0, 2) + ":" + stringTime.substring(2, 4);
		}
		if(stringTime.length() == 3)
		{
			formatedTime = stringTime.substring(0, 1) + ":" + stringTime.substring(1, 3);
		}
		if(formatedTime.startsWith("0"))
		{
			formatedTime = formatedTime.substring(1);
		}
		Log.v(tag, "The formatted time is : " + formatedTime);
		return formatedTime;
	}
}
