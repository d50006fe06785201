package com.kk.kkfilemanager.util;

import android.content.Context;

import java.util.Date;

/**
 * Date formatting for the recent-files groups.
 */
public class Util {

	/**
	 * timeSecs is in seconds. Gives the date alone in the user's date format, so every time of
	 * one day gives the same text.
	 */
	public static String formatDate(Context context, long timeSecs) {
		return android.text.format.DateFormat.getDateFormat(context).format(new Date(timeSecs * 1000));
	}
}
