/*
 * Models a JSON-RPC request (method, arguments, tag) and supplies static helpers that turn text
 * and flag arrays into request values: method names by index, a weekday bitmask, an HH:mm time,
 * locale-aware numbers, speeds and byte sizes.
 */
package com.rsa.transguip.model;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A JSON-RPC request to a transmission daemon.
 *
 */
public class Request {
    public String method;
    public ArgumentsReq arguments;
    public long tag;
    
    static final private String[] Methods = {
    		"torrent-start",
    		"torrent-start-now",
    		"torrent-stop",
    		"torrent-verify",
    		"torrent-reannounce",
    		"torrent-set-location",
    		"torrent-remove",
    		"torrent-set",
    		"queue-move-top",
    		"queue-move-up",
    		"queue-move-down",
    		"queue-move-bottom",
    		"torrent-rename-path"
    	};
    
    /**
     * methodID indexes Methods directly, so 0 gives "torrent-start"; an id outside 0–12 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getMethod(int methodID) {
    	return Methods[methodID];
    }
    
    /**
	 * конвертировать массив дней недели в битовую маску расписания, которую понимает трансмиссия
	 */
	public static long parseWeekDays(boolean[] days) {
		long weekDays = 0;
    	for (int i = 0; i < days.length; i++) {
    		// Day i sets bit i, so {true, false, true} gives 5; Response.WeekDays2BoolArray reads
    		// the same bit order back.
    		if (days[i]) weekDays |= (1 << i);  
    	}
		return weekDays;
	}
	
	public static Date parseDayTime(String val) {
		SimpleDateFormat f = new SimpleDateFormat("HH:mm");
    	Date d = null;
		try {
			d = f.parse(val);
		} catch (ParseException e) {
			// Unparseable text falls back to Date(0) instead of throwing.
			d = new Date(0);
		}
		return d;
	}
	
	public static Number parseNumber(String val) throws ParseException {
    	return NumberFormat.getInstance().parse(val);
    }
	
	public static Long parseSpeed(String val) throws ParseException {
		// The fraction is truncated toward zero, so 12.9 becomes 12.
		return Double.valueOf(parseNumber(val).doubleValue()).longValue();
	}
	
	public static Long parseFileSize(String val) throws ParseException {
		int stringLength = val.length();
		int size = 1;
		// A trailing "B" preceded by K, M or G picks the multiplier; any other letter keeps size
		// 1. For "1.5 MB" the multiplier is 1024*1024 and parseNumber reads the leading 1.5,
		// yielding 1572864.
		if (stringLength > 2 && val.charAt(stringLength - 1) == 'B') {
			stringLength -= 2;
			switch (val.charAt(stringLength)) {
			case 'K':
				size = 1024;
				break;
			case 'M':
				size = 1024 * 1024;
				break;
			case 'G':
				size = 1024 * 1024 * 1024;
				break;
			default:
				break;
			}
		}
		return Double.valueOf(size * parseNumber(val).doubleValue()).longValue();
	}
	
}
