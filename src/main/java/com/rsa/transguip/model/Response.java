/*
 * Models a JSON-RPC response (result, tag, arguments) and provides static formatters that turn raw
 * numbers into display strings; several map negative or non-positive inputs to " " or "-". Weekday
 * masks use bit 0 for "Su" through bit 6 for "Sa", the same order Request.parseWeekDays builds.
 */
package com.rsa.transguip.model;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A JSON-RPC response from a transmission daemon.
 *
 */
public class Response {
    public String result;
    public long tag;
    public ArgumentsResp arguments;
    
    static private DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    static public final String[] Days = {"Su", "Mo", "Tu", "We", "Th", "Fr", "Sa"};
    
    public static String FileSize2Str(long fileSize) {
    	// Each threshold is strictly greater, so exactly 1024 prints "1024 B", while 1536 prints
    	// "2 KB" because %.0f rounds half up. Negative sizes print "-".
    	if (fileSize > 1024*1024*1024*1024.0F)
    		return String.format("%.02f TB", fileSize/(1024*1024*1024*1024F));
    	if (fileSize > 1024L*1024*1024)
    		return String.format("%.02f GB", fileSize/(1024*1024*1024F));
    	if (fileSize > 1024*1024F)
    		return String.format("%.0f MB", fileSize/(1024*1024F));
    	if (fileSize > 1024F)
    		return String.format("%.0f KB", fileSize/(1024F));
    	if (fileSize < 0)
    		return "-";
    	return String.format("%d B", fileSize);
    }
    
    public static String Speed2Str(long value) {
    	// Divides by 1024 and keeps one decimal: 1536 gives "1.5 KB/s".
    	return String.format("%.01f KB/s", value/(1024F));
    }
    
    public static String Date2Str(long timeStamp) {
    	if (timeStamp <= 0)
    		return " ";
    	// The timestamp is in seconds, hence the scaling to milliseconds for Date; zero or
    	// negative prints a single space.
    	return df.format(new Date(timeStamp*1000L));
    }

    public static String Duration2Str(long duration) {
    	if (duration < 0) return " ";
        String str = "";
        // Each unit is a running total, trimmed by modulo only when printed: 90061 seconds gives
        // "1d 1h 01m 01s". Hours and minutes print whenever their totals are positive, so 86400
        // gives "1d 0h 00m 00s".
        long days = (duration / 60 / 60 / 24);
        long hours = (duration / 60 / 60);
        long minutes = (duration / 60);
        if (days > 0) {
            str += String.format("%dd ", days);
        }
        if (hours > 0) {
            str += String.format("%dh ", hours % 24);
        }
        if (minutes > 0) {
            str += String.format("%02dm ", minutes % 60);
        }
        str += String.format("%02ds", duration % 60);
        return str;
    }
    
    // конвертируем значение времени (количество секунд от начала суток) по гринвичу в строку.
    // отображаем часы и минуты без секунд
    public static String DayTime2Str(long timeStamp) {
        TimeZone timeZone = TimeZone.getTimeZone("GMT");
    	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    	timeFormat.setTimeZone(timeZone);
    	// 3600 prints "01:00" whatever the local time zone is.
    	return timeFormat.format(new Date(timeStamp*1000L));
    }
    
    public static String WeekDays2Str(long weekDays) {
    	String str = "";
    	for (int i = 0; i < Days.length; i++) {
    		// Bit 0 maps to "Su", so 5 gives "Su Tu " with a trailing space; bits above 6 are
    		// ignored.
    		if ( (weekDays & 1) != 0 ) str += Days[i] + " ";
    		weekDays >>= 1;
    	}
    	return str;
    }
    
    public static boolean[] WeekDays2BoolArray(long weekDays) {
    	boolean[] days = new boolean[Days.length];
    	for (int i = 0; i < Days.length; i++) {
    		days[i] = (weekDays & 1) != 0;
    		weekDays >>= 1;
    	}
    	return days;
    }
    
    public static String Ratio2Str(double value) {
    	return (value < 0) ? " " : String.format("%.03f", value);
    }

    public static String Natural2Str(long value) {
    	return (value >= 0) ? Long.toString(value) : " ";
    }
    
}
