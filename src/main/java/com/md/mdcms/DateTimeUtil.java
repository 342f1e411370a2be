package com.md.mdcms;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date and time texts of the rows: dd.MM.yyyy and HH:mm:ss for display, yyyyMMddHHmmss for sorting.
 */
public class DateTimeUtil
{
	private static final String DATE = "dd.MM.yyyy";
	private static final String TIME = "HH:mm:ss";

	public static String getFormatedDate(Date date)
	{
		return new SimpleDateFormat(DATE).format(date);
	}

	public static String getFormatedTime(Date date)
	{
		return new SimpleDateFormat(TIME).format(date);
	}

	public static String createTimestamp(String date, String time)
	{
		return date + " " + time;
	}

	/**
	 * The display texts turned into a text that sorts in time order; an unreadable pair gives "".
	 */
	public static String createSortTimestamp(String date, String time)
	{
		try
		{
			Date parsed = new SimpleDateFormat(DATE + " " + TIME).parse(createTimestamp(date, time));
			return new SimpleDateFormat("yyyyMMddHHmmss").format(parsed);
		}
		catch (ParseException e)
		{
			return "";
		}
	}
}
