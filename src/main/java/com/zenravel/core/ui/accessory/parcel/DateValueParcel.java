/*
 * Holds a date and time as separate year, month, day, hour and minute fields, plus the raw source
 * string, and carries them across a Parcel. Constructors fill the fields from the literal "NOW",
 * from a string parsed by DateUtils, or from a Date. If parsing fails, the fields stay at zero but
 * the string is still kept. Getters rebuild a calendar from the fields to produce a Timestamp, a
 * formatted string or a Calendar.
 */
package com.zenravel.core.ui.accessory.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenravel.client.android.mobyk.utils.DateUtils;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateValueParcel implements Parcelable
{
	public static final Parcelable.Creator<DateValueParcel> CREATOR = new Parcelable.Creator<DateValueParcel>()
	{
		public DateValueParcel createFromParcel(Parcel source)
		{
			// Reads must follow the same order as writeToParcel: five ints, then the string.
			DateValueParcel dtv = new DateValueParcel();
			dtv.setYear(source.readInt());
			dtv.setMonth(source.readInt());
			dtv.setDay(source.readInt());
			dtv.setHour(source.readInt());
			dtv.setMinute(source.readInt());
			dtv.json = source.readString();
			return dtv;
		}

		public DateValueParcel[] newArray(int size)
		{
			throw new UnsupportedOperationException();
		}

	};

	public DateValueParcel()
	{

	}

	public String getJson()
	{
		return json;
	}

	/**
	 * The unparsed input string; it stays null when the object is built from a Date.
	 */
	protected String json;

	/**
	 * month follows Calendar and counts from 0, so March is stored as 2.
	 */
	int year;
	int month;
	int day;
	int hour;
	int minute;
	public DateValueParcel(String dateString, String defaultFormater)
	{
		this.json = dateString;
		if (dateString != null)
		{
			Date dt;
			if (dateString.equals("NOW"))
			{
				dt = new Date();
			}
			else
			{
				
				// Tries the caller's format first and falls back to the one-argument DateUtils
				// parse only when that returns null.
				dt = DateUtils.getDateForStringFormated(dateString, defaultFormater);
				if (dt == null)
				{
					dt = DateUtils.getDateForStringFormated(dateString);
				}
			}
			
			if (dt != null)
			{
				// Calendar.getInstance uses the default time zone, so the fields hold local
				// wall-clock values.
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(dt);
				this.setYear(calendar.get(Calendar.YEAR));
				this.setMonth(calendar.get(Calendar.MONTH));
				this.setDay(calendar.get(Calendar.DAY_OF_MONTH));
				this.setHour(calendar.get(Calendar.HOUR_OF_DAY));
				this.setMinute(calendar.get(Calendar.MINUTE));
			}
		}
	}
	
	public DateValueParcel(String formatString)
	{
		this.json = formatString;
		if (formatString != null)
		{
			Date dt;
			if (formatString.equals("NOW"))
			{
				dt = new Date();
			}
			else
			{
				dt = DateUtils.getDateForStringFormated(formatString);
			}
			
			if (dt != null)
			{
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(dt);
				this.setYear(calendar.get(Calendar.YEAR));
				this.setMonth(calendar.get(Calendar.MONTH));
				this.setDay(calendar.get(Calendar.DAY_OF_MONTH));
				this.setHour(calendar.get(Calendar.HOUR_OF_DAY));
				this.setMinute(calendar.get(Calendar.MINUTE));
			}
		}
	}

	/**
	 * Leaves json null, so a parcel round trip carries a null string.
	 */
	public DateValueParcel(Date newDate)
	{
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(newDate);
		this.setYear(calendar.get(Calendar.YEAR));
		this.setMonth(calendar.get(Calendar.MONTH));
		this.setDay(calendar.get(Calendar.DAY_OF_MONTH));
		this.setHour(calendar.get(Calendar.HOUR_OF_DAY));
		this.setMinute(calendar.get(Calendar.MINUTE));
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(year);
		dest.writeInt(month);
		dest.writeInt(day);
		dest.writeInt(hour);
		dest.writeInt(minute);
		dest.writeString(json);
	}

	public int getYear()
	{
		return year;
	}

	public void setYear(int year)
	{
		this.year = year;
	}

	public int getMonth()
	{
		return month;
	}

	public void setMonth(int month)
	{
		this.month = month;
	}

	public int getDay()
	{
		return day;
	}

	public void setDay(int day)
	{
		this.day = day;
	}

	public int getMinute()
	{
		return minute;
	}

	public void setMinute(int minute)
	{
		this.minute = minute;
	}

	public int getHour()
	{
		return hour;
	}

	public void setHour(int hour)
	{
		this.hour = hour;
	}

	public Timestamp getTimeStamp()
	{
		// Interprets the fields in the default time zone with seconds and milliseconds at zero,
		// e.g. month 2, day 1, hour 9, minute 5 gives 1 March at 09:05:00.000 local time.
		GregorianCalendar c1 = new GregorianCalendar(this.year, this.month, this.day, this.hour, this.minute);
		return new Timestamp(c1.getTimeInMillis());
	}

	public String getFormatedValue(String formatDate)
	{
		// Starts from the current time in the default zone, then overwrites only year through
		// minute.
		GregorianCalendar c1 = new GregorianCalendar(TimeZone.getDefault());
		c1.set(year, month, day, hour, minute);

		return DateUtils.getDateStringFormat(c1,formatDate);
	}
	
	public Calendar getGregorianCalendar(){
		return new GregorianCalendar(this.year, this.month, this.day, this.hour, this.minute);
	}
}
