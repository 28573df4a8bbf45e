/*
 * Formats epoch milliseconds as "yyyy-MM-dd HH:mm" in the default time zone.
 */
package com.briratec.bang.utils;

import java.text.SimpleDateFormat;

public class DateUtils {

	public static String getDate(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return format.format(time);
	}
}
