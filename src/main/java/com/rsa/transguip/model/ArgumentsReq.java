/*
 * Holds the arguments of an outgoing request as a Gson-mapped object. JSON keys come from the
 * field names or from @SerializedName, which supplies hyphenated keys that are not legal Java
 * identifiers. Every field is a boxed type, so a field that is never set stays null, and with
 * Gson's default settings null fields are left out of the JSON; one object can therefore carry
 * only the settings being changed. Callers either assign the public fields directly or go through
 * setLong, setBoolean, setString and setDouble, which pick the field from an integer id. Ids 0 to
 * 48 are the indices of the matching names in ArgumentsResp.fields.
 */
package com.rsa.transguip.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ArgumentsReq
{
	/**
	 * Numeric ids the request targets; left null, the key is dropped from the JSON under Gson's
	 * default settings.
	 */
	public List<Long> ids;
	public List<String> fields;
	public String metainfo;
	public String filename;
	public Boolean paused;
	public Boolean move;
	public String path;
	public String location;
	public Long bandwidthPriority;
	public Boolean honorsSessionLimits;

	public Long uploadLimit;
	public Boolean uploadLimited;
	public Long downloadLimit;
	public Boolean downloadLimited;
	@SerializedName("files-wanted")
	public List<Long> files_wanted;
	@SerializedName("files-unwanted")
	public List<Long> files_unwanted;
	@SerializedName("priority-high")
	public List<Long> priority_high;
	@SerializedName("priority-normal")
	public List<Long> priority_normal;
	@SerializedName("priority-low")
	public List<Long> priority_low;

	public Long queuePosition;
	public List<String> trackerAdd;
	public List<Long> trackerRemove;
	public Long seedRatioMode;
	/**
	 * The annotation repeats the Java name, so it changes nothing in the JSON; it only pins the
	 * key if the field is ever renamed.
	 */
	@SerializedName("seedRatioLimit")
	public Double seedRatioLimit;
	@SerializedName("seedRatioLimited")
	public Boolean seedRatioLimited;
	public Long seedIdleMode;
	public Long seedIdleLimit;

	@SerializedName("alt-speed-enabled")
	public Boolean alt_speed_enabled;
	@SerializedName("alt-speed-time-enabled")
	public Boolean alt_speed_time_enabled;

	public String name;

	@SerializedName("blocklist-enabled")
	public Boolean blocklist_enabled;
	@SerializedName("cache-size-mb")
	public Long cache_size_mb;
	@SerializedName("config-dir")
	public String config_dir;
	@SerializedName("download-dir")
	public String download_dir;
	@SerializedName("incomplete-dir")
	public String incomplete_dir;

    @SerializedName("download-queue-size")
    public Long download_queue_size;

    @SerializedName("download-queue-enabled")
    public Boolean download_queue_enabled;

    @SerializedName("alt-speed-down")
    public Long alt_speed_down;
    @SerializedName("alt-speed-up")
    public Long alt_speed_up;
    @SerializedName("alt-speed-time-begin")
    public Long alt_speed_time_begin;
    @SerializedName("alt-speed-time-end")
    public Long alt_speed_time_end;
    @SerializedName("alt-speed-time-day")
    public Long alt_speed_time_day;
    @SerializedName("dht-enabled")
    public Boolean dht_enabled;
    @SerializedName("encryption")
    public String encryption;
	@SerializedName("idle-seeding-limit-enabled")
	public Boolean idle_seeding_limit_enabled;
	@SerializedName("idle-seeding-limit")
	public Long idle_seeding_limit;
    @SerializedName("incomplete-dir-enabled")
    public Boolean incomplete_dir_enabled;
    @SerializedName("lpd-enabled")
    public Boolean lpd_enabled;
    @SerializedName("peer-port")
    public Long peer_port;
    @SerializedName("peer-port-random-on-start")
    public Boolean peer_port_random_on_start;
    @SerializedName("port-forwarding-enabled")
    public Boolean port_forwarding_enabled;
    @SerializedName("queue-stalled-enabled")
    public Boolean queue_stalled_enabled;
    @SerializedName("queue-stalled-minutes")
    public Long queue_stalled_minutes;
    @SerializedName("rename-partial-files")
    public Boolean rename_partial_files;
    @SerializedName("script-torrent-done-enabled")
    public Boolean script_torrent_done_enabled;
    @SerializedName("script-torrent-done-filename")
    public String script_torrent_done_filename;
    @SerializedName("seed-queue-size")
    public Long seed_queue_size;
    @SerializedName("seed-queue-enabled")
    public Boolean seed_queue_enabled;
    @SerializedName("peer-limit-global")
    public Long peer_limit_global;
    @SerializedName("peer-limit-per-torrent")
    public Long peer_limit_per_torrent;
    @SerializedName("pex-enabled")
    public Boolean pex_enabled;
    @SerializedName("utp-enabled")
    public Boolean utp_enabled;
    @SerializedName("speed-limit-down-enabled")
    public Boolean speed_limit_down_enabled;
    @SerializedName("speed-limit-down")
    public Long speed_limit_down;
    @SerializedName("speed-limit-up-enabled")
    public Boolean speed_limit_up_enabled;
    @SerializedName("speed-limit-up")
    public Long speed_limit_up;
    @SerializedName("start-added-torrents")
    public Boolean start_added_torrents;
    @SerializedName("trash-original-torrent-files")
    public Boolean trash_original_torrent_files;
    @SerializedName("peer-limit")
    public Long peer_limit;


	/**
	 * The keys from version down to blocklist-url mirror values the reply also reports; setString
	 * and setLong can fill them by ids 48, 32, 33, 13, 9 and 7.
	 */
	@SerializedName("version")
	public String version;
	@SerializedName("rpc-version")
	public Long rpc_version;
	@SerializedName("rpc-version-minimum")
	public Long rpc_version_minimum;
	@SerializedName("download-dir-free-space")
	public Long download_dir_free_space;
	@SerializedName("blocklist-size")
	public Long blocklist_size;
	@SerializedName("blocklist-url")
	public String blocklist_url;
    /**
     * None of the id-based setters reaches this field, so it has to be assigned directly.
     */
    @SerializedName("delete-local-data")
    public Boolean delete_local_data;

	/**
	 * Stores value into the Long field chosen by fieldId, autoboxing it. An id with no case, such
	 * as 1 or 200, falls through the switch and leaves the object unchanged without any error, so
	 * a wrong id goes unnoticed. Ids 0 to 48 line up with ArgumentsResp.fields, e.g. 26 is
	 * "peer-port" there and peer_port here.
	 */
	public void setLong(int fieldId,long value)
	{
		switch(fieldId)
		{
		case 0:
			alt_speed_down=value;
			break;
		case 2:
			alt_speed_time_begin=value;
			break;
		case 4:
			alt_speed_time_end=value;
			break;
		case 5:
			alt_speed_time_day=value;
			break;
		case 6:
			alt_speed_up=value;
			break;
		case 9:
			blocklist_size=value;
			break;
		case 10:
			cache_size_mb=value;
			break;
		case 13:
			download_dir_free_space=value;
			break;
		case 14:
			download_queue_size =value;
			break;
		case 18:
			idle_seeding_limit =value;
			break;
		case 23:
			peer_limit_global=value;
			break;
		case 24:
			peer_limit_per_torrent=value;
			break;
		case 26:
			peer_port =value;
			break;
		case 30:
			queue_stalled_minutes=value;
			break;
		case 32:
			rpc_version =value;
			break;
		case 33:
			rpc_version_minimum =value;
			break;
		case 38:
			seed_queue_size=value;
			break;
		case 40:
			speed_limit_down =value;
			break;
		case 42:
			speed_limit_up =value;
			break;
		// Ids from 102 upward form a separate numbering with no counterpart in
		// ArgumentsResp.fields, which ends at index 48; these ids reach the per-item fields such
		// as bandwidthPriority, downloadLimit and queuePosition.
		case 102:
			bandwidthPriority =value;
			break;
		case 111:
			downloadLimit =value;
			break;
		case 132:
			peer_limit =value;
			break;
		case 143:
			queuePosition =value;
			break;
		case 149:
			seedIdleLimit =value;
			break;
		case 150:
			seedIdleMode =value;
			break;
		case 152:
			seedRatioMode =value;
			break;
		case 161:
			uploadLimit =value;
			break;	
		}
	}

	/**
	 * Works the same way as setLong but for Boolean fields. The boolean ids and the long ids do
	 * not overlap, so calling the wrong setter for an id, e.g. setBoolean(0, true), matches no
	 * case and does nothing.
	 */
	public void setBoolean(int fieldId,boolean value)
	{
		switch(fieldId)
		{
		case 1:
			alt_speed_enabled=value;
			break;
		case 3:
			alt_speed_time_enabled=value;
			break;
		case 8:
			blocklist_enabled=value;
			break;
		case 15:
			download_queue_enabled=value;
			break;
		case 16:
			dht_enabled=value;
			break;
		case 19:
			idle_seeding_limit_enabled =value;
			break;
		case 21: 
			incomplete_dir_enabled=value;
			break;
		case 22: 
			lpd_enabled=value;
			break;
		case 25: 
			pex_enabled=value;
			break;
		case 27: 
			peer_port_random_on_start=value;
			break;
		case 28: 
			port_forwarding_enabled=value;
			break;	
		case 29: 
			queue_stalled_enabled=value;
			break;
		case 31:
			rename_partial_files =value;
			break;
		case 35: 
			script_torrent_done_enabled=value;
			break;
		case 37: 
			seedRatioLimited=value;
			break;
		case 39: 
			seed_queue_enabled=value;
			break;
		case 41: 
			speed_limit_down_enabled=value;
			break;
		case 43: 
			speed_limit_up_enabled=value;
			break;
		case 44: 
			start_added_torrents=value;
			break;
		case 45: 
			trash_original_torrent_files=value;
			break;
		case 47: 
			utp_enabled =value;
			break;
		case 112:
			downloadLimited =value;
			break;
		case 121:
			honorsSessionLimits =value;
			break;
		case 162:
			uploadLimited =value;
			break;
		}
	}

	/**
	 * Stores a String by id, assigned as given, so passing null returns the field to its unset
	 * state.
	 */
	public void setString(int fieldId,String value)
	{
		switch(fieldId)
		{
		case 7:
			blocklist_url=value;
			break;
		case 11:
			config_dir=value;
			break;
		case 12:
			download_dir =value;
			break;
		case 17: 
			encryption=value;
			break;
		case 20:
			incomplete_dir =value;
			break;
		case 34:
			script_torrent_done_filename =value;
			break;
		case 48:
			version =value;
			break;
		}
	}

	/**
	 * Both 36, the index of "seedRatioLimit" in ArgumentsResp.fields, and 151 from the separate
	 * numbering write the same seedRatioLimit field, so either id sets the one ratio value that is
	 * sent.
	 */
	public void setDouble(int fieldId,double value)
	{
		switch(fieldId)
		{
		case 36:
			seedRatioLimit =value;
			break;
		case 151:
			seedRatioLimit =value;
			break;
		}
	}


}
