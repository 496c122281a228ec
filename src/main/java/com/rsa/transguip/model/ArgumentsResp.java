/*
 * Receives the arguments of a reply as a Gson-mapped object and turns individual settings into
 * display strings. Unlike the request side, most fields are primitives, so a key missing from the
 * JSON leaves 0 or false (null for String and object fields) rather than marking the field as
 * unset. The static fields array lists the setting keys in a fixed order, and ftype holds one code
 * per key at the same index. toString(fieldId) takes such an index and formats the matching field.
 * ArgumentsReq's id setters use the same indices, so inserting or reordering a key shifts every id
 * on both sides.
 */
package com.rsa.transguip.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ArgumentsResp
{
	/**
	 * The index of each key is its field id: 0 is "alt-speed-down", 36 is "seedRatioLimit", 48 is
	 * "version". Index 46, "units", has no matching field in this class, and toString returns " "
	 * for it.
	 */
	public static final String[] fields =
	{ "alt-speed-down", "alt-speed-enabled", "alt-speed-time-begin", "alt-speed-time-enabled",
			"alt-speed-time-end", "alt-speed-time-day", "alt-speed-up", "blocklist-url",
			"blocklist-enabled", "blocklist-size", "cache-size-mb", "config-dir", "download-dir",
			"download-dir-free-space", "download-queue-size", "download-queue-enabled",
			"dht-enabled", "encryption", "idle-seeding-limit", "idle-seeding-limit-enabled",
			"incomplete-dir", "incomplete-dir-enabled", "lpd-enabled", "peer-limit-global", "peer-limit-per-torrent",
			"pex-enabled", "peer-port", "peer-port-random-on-start", "port-forwarding-enabled", 
			"queue-stalled-enabled", "queue-stalled-minutes", "rename-partial-files", "rpc-version", "rpc-version-minimum",
			"script-torrent-done-filename", "script-torrent-done-enabled", "seedRatioLimit", 
			"seedRatioLimited", "seed-queue-size","seed-queue-enabled", "speed-limit-down", "speed-limit-down-enabled",
			"speed-limit-up","speed-limit-up-enabled", "start-added-torrents", 
			"trash-original-torrent-files", "units", "utp-enabled", "version"};

	/**
	 * Holds 49 codes, one for each of the 49 entries of fields at the same index, so the two
	 * arrays must keep the same length and order; nothing in this class reads it.
	 */
	public static final int[] ftype =
	{ 3, 1, 4, 1,
			4, 5, 3, 2,
			1, 16, 0, 18,
			2, 22, 0, 1,
			1, 2, 0, 1,
			2, 1, 1, 0,
			0, 1, 0, 1,
			1, 1, 0, 1,
			16, 16, 2, 1,
			7, 1, 0, 1,
			3, 1, 3, 1,
			1, 1, 40, 1,
			18};
	
	@SerializedName("version")
	public String version;
	/**
	 * Stays null when the reply has no torrents key.
	 */
	public List<Torrent> torrents;

	@SerializedName("alt-speed-down")
	public long alt_speed_down;
	@SerializedName("alt-speed-enabled")
	public boolean alt_speed_enabled;
	@SerializedName("alt-speed-time-begin")
	public long alt_speed_time_begin;
	@SerializedName("alt-speed-time-enabled")
	public boolean alt_speed_time_enabled;
	@SerializedName("alt-speed-time-end")
	public long alt_speed_time_end;
	@SerializedName("alt-speed-time-day")
	public long alt_speed_time_day;
	@SerializedName("alt-speed-up")
	public long alt_speed_up;
	@SerializedName("blocklist-url")
	public String blocklist_url;
	@SerializedName("blocklist-enabled")
	public boolean blocklist_enabled;
	@SerializedName("blocklist-size")
	public long blocklist_size;
	@SerializedName("cache-size-mb")
	public long cache_size_mb;
	@SerializedName("config-dir")
	public String config_dir;
	/**
	 * The Stats and IdHolder fields map nested JSON objects and stay null when the reply lacks
	 * their key.
	 */
	@SerializedName("cumulative-stats")
	public Stats cumulative_stats;
	@SerializedName("current-stats")
	public Stats current_stats;
	@SerializedName("download-dir")
	public String download_dir;
	/**
	 * Has no annotation, so Gson matches it to a JSON key spelled exactly downloadSpeed;
	 * uploadSpeed works the same way.
	 */
	public long downloadSpeed; 
	@SerializedName("download-dir-free-space")
	public long download_dir_free_space;
	@SerializedName("download-queue-size")
	public long download_queue_size;
	@SerializedName("download-queue-enabled")
	public boolean download_queue_enabled;
	@SerializedName("dht-enabled")
	public boolean dht_enabled;
	@SerializedName("encryption")
	public String encryption;

    @SerializedName("incomplete-dir")
    public String incomplete_dir;
    @SerializedName("incomplete-dir-enabled")
    public boolean incomplete_dir_enabled;
    @SerializedName("lpd-enabled")
    public boolean lpd_enabled;
    @SerializedName("idle-seeding-limit")
    public long idle_seeding_limit;
    @SerializedName("idle-seeding-limit-enabled")
    public boolean idle_seeding_limit_enabled;
    @SerializedName("peer-limit-global")
    public long peer_limit_global;
    @SerializedName("peer-limit-per-torrent")
    public long peer_limit_per_torrent;
    @SerializedName("pex-enabled")
    public boolean pex_enabled;
    @SerializedName("peer-port")
    public long peer_port;
    @SerializedName("peer-port-random-on-start")
    public boolean peer_port_random_on_start;
    @SerializedName("port-forwarding-enabled")
    public boolean port_forwarding_enabled;
    /**
     * port_is_open, size_bytes, torrent_added and torrent_duplicate have no slot in fields, so
     * toString cannot reach them.
     */
    @SerializedName("port-is-open")
    public boolean port_is_open;
    @SerializedName("queue-stalled-enabled")
    public boolean queue_stalled_enabled;
    @SerializedName("queue-stalled-minutes")
    public long queue_stalled_minutes;
    @SerializedName("rename-partial-files")
    public boolean rename_partial_files;
    @SerializedName("rpc-version")
    public long rpc_version;
    @SerializedName("rpc-version-minimum")
    public long rpc_version_minimum;
    @SerializedName("script-torrent-done-filename")
    public String script_torrent_done_filename;
    @SerializedName("script-torrent-done-enabled")
    public boolean script_torrent_done_enabled;
    public long uploadSpeed;
    @SerializedName("seedRatioLimit")
    public double seedRatioLimit;
    @SerializedName("seedRatioLimited")
    public boolean seedRatioLimited;
    @SerializedName("seed-queue-size")
    public long seed_queue_size;
    @SerializedName("seed-queue-enabled")
    public boolean seed_queue_enabled;
    @SerializedName("speed-limit-down")
    public long speed_limit_down;
    @SerializedName("speed-limit-down-enabled")
    public boolean speed_limit_down_enabled;
    @SerializedName("speed-limit-up")
    public long speed_limit_up;
    @SerializedName("speed-limit-up-enabled")
    public boolean speed_limit_up_enabled;
    @SerializedName("start-added-torrents")
    public boolean start_added_torrents;
    @SerializedName("trash-original-torrent-files")
    public boolean trash_original_torrent_files;
    @SerializedName("size-bytes")
    public long size_bytes;
	@SerializedName("torrent-added")
	public IdHolder torrent_added; 
	@SerializedName("torrent-duplicate")
	public IdHolder torrent_duplicate; 
    @SerializedName("utp-enabled")
    public boolean utp_enabled;
	
    /**
     * Formats the field at index fieldId of fields for display. Booleans become "true" or "false"
     * and counts use Long.toString. String fields are returned as stored and may be null. Speeds,
     * times, the day value, free space and the ratio go through Response helpers, some after
     * scaling. Ids with no case, 46 and anything outside 0 to 48, yield a single space rather than
     * null or an exception.
     */
    public String toString(int fieldId)
    {
    	String ret;
    	switch(fieldId)
    	{
    	// Speed values are multiplied by 1024 before formatting, e.g. an alt_speed_down of 50 is
    	// passed as 51200; case 6 scales the upload value the same way.
    	case 0:
    		ret=Response.Speed2Str(1024L*alt_speed_down);
    		break;
    	case 1:
    		ret=Boolean.toString(alt_speed_enabled);
    		break;
    	// Times are multiplied by 60 before formatting, so a stored 540 reaches DayTime2Str as
    	// 32400; case 4 scales the end time the same way.
    	case 2:
    		ret=Response.DayTime2Str(60L*alt_speed_time_begin);
    		break;
    	case 3:
    		ret=Boolean.toString(alt_speed_time_enabled);
    		break;
    	case 4:
    		ret=Response.DayTime2Str(60L*alt_speed_time_end);
    		break;
    	// Passed as stored, without the scaling used for the neighbouring time fields.
    	case 5:
    		ret=Response.WeekDays2Str(alt_speed_time_day);
    		break;
    	case 6:
    		ret=Response.Speed2Str(1024L*alt_speed_up);
    		break;
    	case 7:
    		ret=blocklist_url;
    		break;
    	case 8:
    		ret=Boolean.toString(blocklist_enabled);
    		break;
    	case 9:
    		ret=Long.toString(blocklist_size);
    		break;
    	case 10:
    		ret=Long.toString(cache_size_mb);
    		break;
    	case 11:
    		ret=config_dir;
    		break;
    	case 12:
    		ret=download_dir;
    		break;
    	// Free space goes to FileSize2Str unscaled, while blocklist_size and cache_size_mb above
    	// print as plain numbers.
    	case 13:
    		ret=Response.FileSize2Str(download_dir_free_space);
    		break;
    	case 14:
    		ret=Long.toString(download_queue_size);
    		break;
    	case 15:
    		ret=Boolean.toString(download_queue_enabled);
    		break;
    	case 16:
    		ret=Boolean.toString(dht_enabled);
    		break;
    	case 17:
    		ret=encryption;
    		break;	
    	case 18: 
    		ret=Long.toString(idle_seeding_limit);
    		break;
    	case 19:
    		ret=Boolean.toString(idle_seeding_limit_enabled);
    		break;	
            case 20:
                ret=incomplete_dir;
                break;
            case 21: 
                ret=Boolean.toString(incomplete_dir_enabled);
                break;
            case 22: 
                ret=Boolean.toString(lpd_enabled);
                break;
                case 23: 
                    ret=Long.toString(peer_limit_global);
                    break;
                case 24: 
                    ret=Long.toString(peer_limit_per_torrent);
                    break;
                case 25: 
                    ret=Boolean.toString(pex_enabled);
                    break;
                case 26: 
                    ret=Long.toString(peer_port);
                    break;
                case 27: 
                    ret=Boolean.toString(peer_port_random_on_start);
                    break;
                case 28: 
                    ret=Boolean.toString(port_forwarding_enabled);
                    break;	
                case 29:
                    ret=Boolean.toString(queue_stalled_enabled);
                    break;
                case 30:
                    ret=Long.toString(queue_stalled_minutes);
                    break;
                case 31: 
                   ret=Boolean.toString(rename_partial_files);
                   break;
               case 32: 
                   ret=Long.toString(rpc_version);
                   break;
               case 33: 
                   ret=Long.toString(rpc_version_minimum);
                   break;
               case 34: 
                   ret=script_torrent_done_filename;
                   break;
               case 35: 
                   ret=Boolean.toString(script_torrent_done_enabled);
                   break;
               // The only double in the switch; ArgumentsReq writes the same key from id 36 or
               // 151.
               case 36: 
                   ret=Response.Ratio2Str(seedRatioLimit);
                   break;
               case 37: 
                   ret=Boolean.toString(seedRatioLimited);
                   break;
               case 38: 
                   ret=Long.toString(seed_queue_size);
                   break;
               case 39: 
                   ret=Boolean.toString(seed_queue_enabled);
                   break;
               // Same 1024 scaling as cases 0 and 6, with the factor on the right, e.g. 200
               // becomes 204800; case 42 does the same for the upload limit.
               case 40: 
                   ret=Response.Speed2Str(speed_limit_down*1024L);
                   break;
               case 41: 
                   ret=Boolean.toString(speed_limit_down_enabled);
                   break;
               case 42: 
                   ret=Response.Speed2Str(speed_limit_up*1024L);
                   break;
               case 43: 
                   ret=Boolean.toString(speed_limit_up_enabled);
                   break;
               case 44: 
                   ret=Boolean.toString(start_added_torrents);
                   break;
               case 45: 
                   ret=Boolean.toString(trash_original_torrent_files);
                   break;
               case 47: 
                   ret=Boolean.toString(utp_enabled);
                   break;
               case 48: 
                   ret=version;
                   break;
    	// Reached for id 46 and for any id outside 0 to 48, e.g. -1 or 100. The result here is
    	// never null, though the String cases above can still return null.
    	default:
    		ret=" ";
    		break;
    	}

    	return ret;
    	
    }
}
