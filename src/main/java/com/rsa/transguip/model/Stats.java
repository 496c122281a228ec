/*
 * Holds session statistics and renders them as table rows: toString(row) returns the text for the
 * label at the same index in fields, using Response's formatters.
 */
package com.rsa.transguip.model;

public class Stats {
    public long sessionCount;
    public long uploadedBytes;
    public long downloadedBytes;
    public long secondsActive;
    
    static public final String[] fields = {
        "Started",
        "Uploaded",
        "Downloaded",
        "Ratio",
        "Running time"
    };
    
public String toString(int row) {
    	String value = " ";

    	// A row outside 0–4 returns the default " ".
    	switch(row) {
    	case 0:
    		try {
    			value = Long.toString(sessionCount);
    		} catch (NullPointerException t) {};
    		break;
    	case 1:
    		try {
    			value = Response.FileSize2Str(uploadedBytes);
    		} catch (NullPointerException t) {};
    		break;
    	case 2:
    		try {
    			value = Response.FileSize2Str(downloadedBytes);
    		} catch (NullPointerException t) {};
    		break;
    	case 3:
    		try {
    			// With nothing downloaded the ratio would divide by zero, so "-" is shown instead;
    			// 3072 uploaded over 1024 downloaded gives "3.000".
    			value = downloadedBytes > 0 ? Response.Ratio2Str((double)uploadedBytes / downloadedBytes) : "-";
    		} catch (NullPointerException t) {};
    		break;
    	case 4:
    		try {
    			value = Response.Duration2Str(secondsActive);
    		} catch (NullPointerException t) {};
    		break;
    	}

    	return value;
    }

}
