/*
 * Date helpers. Parsing builds a new SimpleDateFormat with Locale.CHINA on each call and returns
 * null on a parse error. The difference in days divides the millisecond gap by one day and
 * truncates toward zero.
 */
package com.garmetro.jsypj.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	public static final String dateFormatYMD = "yyyy-MM-dd";

	/** 按格式解析日期，无法解析时返回 null */
	public static Date getDateByFormat(String strDate, String format) {
		try {
			return new SimpleDateFormat(format, Locale.CHINA).parse(strDate);
		} catch (ParseException e) {
			return null;
		}
	}

	/** 两个日期相差的天数 */
	public static int getDateDifference(Date startDate, Date endDate) {
		// 36 hours gives 1 and minus 36 hours gives -1; an end date before the start gives a
		// negative count.
		return (int) ((endDate.getTime() - startDate.getTime()) / (24L * 60 * 60 * 1000));
	}
}
