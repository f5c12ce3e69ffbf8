/*
 * Static helpers that format the current time with SimpleDateFormat and return timestamps in
 * seconds as strings. getTodayStart calls getDate to get today's date, appends midnight and parses
 * it back. The default time zone and locale apply throughout.
 */
package com.torderia.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyDateManager {

	public static String secondToTime(int s) {
		// Splits a count of seconds into hours, minutes and seconds, with hours not capped at 24.
		// For example, 3725 gives 1, 2 and 5, shown as "1时 2分 5秒".
		int hour = s / 3600;
		int minute = s % 3600 / 60;
		int second = s % 3600 % 60;
		return new StringBuilder().append(hour).append("时 ").append(minute).append("分 ").append(second).append("秒").toString();
	}

	@SuppressLint("SimpleDateFormat")
	public static String getNowTime() {
		String NowTime = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date1 = new Date();
			NowTime = sdf.format(date1);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return NowTime;
	}

	/* 初始化当天0：00:00 的时间戳 */
	public static String getTodayStart() {
		// If parsing throws, the catch leaves this value as "0", and that is what is returned.
		String initialTimestamp = "0";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date1 = sdf.parse(MyDateManager.getDate("yyyy-MM-dd") + " 00:00:00");
			long timeStamp = date1.getTime();
			String realTimeStamp = Long.toString(timeStamp);
			// Keeping the first 10 digits of a 13-digit millisecond value drops the last three,
			// which turns milliseconds into seconds.
			initialTimestamp = realTimeStamp.substring(0, 10);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return initialTimestamp;
	}

	@SuppressLint("SimpleDateFormat")
	public static String getDate(String DateFormat) {
		String NowTime = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(DateFormat);
			Date date1 = new Date();
			NowTime = sdf.format(date1);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return NowTime;
	}

	// java时间戳，单位：秒
	public static String getTimeStamp() {
		String realTimeStamp;
		long timeStamp = System.currentTimeMillis();
		realTimeStamp = Long.toString(timeStamp);
		// Uses the same 10-digit truncation as getTodayStart. For example, 1234567890123 ms
		// becomes "1234567890".
		realTimeStamp = realTimeStamp.substring(0, 10);
		return realTimeStamp;
	}
}
