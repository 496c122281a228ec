package com.rsa.transguip.model;

import java.util.List;

/**
 * Argument block for a request. Every field is a boxed type, so a field that is never set stays
 * null and can be told apart from zero or false.
 */
public class ArgumentsReq
{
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
	@com.a.b.a.a_2(a="files-wanted")
	public List<Long> files_wanted;
	@com.a.b.a.a_2(a="files-unwanted")
	public List<Long> files_unwanted;
	@com.a.b.a.a_2(a="priority-high")
	public List<Long> priority_high;
	@com.a.b.a.a_2(a="priority-normal")
	public List<Long> priority_normal;
	@com.a.b.a.a_2(a="priority-low")
	public List<Long> priority_low;

	public Long queuePosition;
	public List<String> trackerAdd;
	public List<Long> trackerRemove;
	public Long seedRatioMode;
	@com.a.b.a.a_2(a="seedRatioLimit")
	public Double seedRatioLimit;
	@com.a.b.a.a_2(a="seedRatioLimited")
	public Boolean seedRatioLimited;
	public Long seedIdleMode;
	public Long seedIdleLimit;

	@com.a.b.a.a_2(a="alt-speed-enabled")
	public Boolean alt_speed_enabled;
	@com.a.b.a.a_2(a="alt-speed-time-enabled")
	public Boolean alt_speed_time_enabled;

	public String name;

	@com.a.b.a.a_2(a="blocklist-enabled")
	public Boolean blocklist_enabled;
	@com.a.b.a.a_2(a="cache-size-mb")
	public Long cache_size_mb;
	@com.a.b.a.a_2(a="config-dir")
	public String config_dir;
	@com.a.b.a.a_2(a="download-dir")
	public String download_dir;
	@com.a.b.a.a_2(a="incomplete-dir")
	public String incomplete_dir;

    @com.a.b.a.a_2(a="download-queue-size")
    public Long download_queue_size;

    @com.a.b.a.a_2(a="download-queue-enabled")
    public Boolean download_queue_enabled;

    @com.a.b.a.a_2(a="alt-speed-down")
    public Long alt_speed_down;
    @com.a.b.a.a_2(a="alt-speed-up")
    public Long alt_speed_up;
    @com.a.b.a.a_2(a="alt-speed-time-begin")
    public Long alt_speed_time_begin;
    @com.a.b.a.a_2(a="alt-speed-time-end")
    public Long alt_speed_time_end;
    @com.a.b.a.a_2(a="alt-speed-time-day")
    public Long alt_speed_time_day;
    @com.a.b.a.a_2(a="dht-enabled")
    public Boolean dht_enabled;
    @com.a.b.a.a_2(a="encryption")
    public String encryption;
	@com.a.b.a.a_2(a="idle-seeding-limit-enabled")
	public Boolean idle_seeding_limit_enabled;
	@com.a.b.a.a_2(a="idle-seeding-limit")
	public Long idle_seeding_limit;
    @com.a.b.a.a_2(a="incomplete-dir-enabled")
    public Boolean incomplete_dir_enabled;
    @com.a.b.a.a_2(a="lpd-enabled")
    public Boolean lpd_enabled;
    @com.a.b.a.a_2(a="peer-port")
    public Long peer_port;
    @com.a.b.a.a_2(a="peer-port-random-on-start")
    public Boolean peer_port_random_on_start;
    @com.a.b.a.a_2(a="port-forwarding-enabled")
    public Boolean port_forwarding_enabled;
    @com.a.b.a.a_2(a="queue-stalled-enabled")
    public Boolean queue_stalled_enabled;
    @com.a.b.a.a_2(a="queue-stalled-minutes")
    public Long queue_stalled_minutes;
    @com.a.b.a.a_2(a="rename-partial-files")
    public Boolean rename_partial_files;
    @com.a.b.a.a_2(a="script-torrent-done-enabled")
    public Boolean script_torrent_done_enabled;
    @com.a.b.a.a_2(a="script-torrent-done-filename")
    public String script_torrent_done_filename;
    @com.a.b.a.a_2(a="seed-queue-size")
    public Long seed_queue_size;
    @com.a.b.a.a_2(a="seed-queue-enabled")
    public Boolean seed_queue_enabled;
    @com.a.b.a.a_2(a="peer-limit-global")
    public Long peer_limit_global;
    @com.a.b.a.a_2(a="peer-limit-per-torrent")
    public Long peer_limit_per_torrent;
    @com.a.b.a.a_2(a="pex-enabled")
    public Boolean pex_enabled;
    @com.a.b.a.a_2(a="utp-enabled")
    public Boolean utp_enabled;
    @com.a.b.a.a_2(a="speed-limit-down-enabled")
    public Boolean speed_limit_down_enabled;
    @com.a.b.a.a_2(a="speed-limit-down")
    public Long speed_limit_down;
    @com.a.b.a.a_2(a="speed-limit-up-enabled")
    public Boolean speed_limit_up_enabled;
    @com.a.b.a.a_2(a="speed-limit-up")
    public Long speed_limit_up;
    @com.a.b.a.a_2(a="start-added-torrents")
    public Boolean start_added_torrents;
    @com.a.b.a.a_2(a="trash-original-torrent-files")
    public Boolean trash_original_torrent_files;
    @com.a.b.a.a_2(a="peer-limit")
    public Long peer_limit;


	@com.a.b.a.a_2(a="version")
	public String version;
	@com.a.b.a.a_2(a="rpc-version")
	public Long rpc_version;
	@com.a.b.a.a_2(a="rpc-version-minimum")
	public Long rpc_version_minimum;
	@com.a.b.a.a_2(a="download-dir-free-space")
	public Long download_dir_free_space;
	@com.a.b.a.a_2(a="blocklist-size")
	public Long blocklist_size;
	@com.a.b.a.a_2(a="blocklist-url")
	public String blocklist_url;
    @com.a.b.a.a_2(a="delete-local-data")
    public Boolean delete_local_data;

	/**
	 * Stores a number by field id. Ids below 49 match the index of the same name in
	 * ArgumentsResp.fields; for example, 26 is "peer-port" and 40 is "speed-limit-down". Ids of
	 * 100 and up have no entry in that array. Any id not listed here is ignored without error, so
	 * a wrong id drops the value silently.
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
		// From here on the ids lie outside ArgumentsResp.fields, so toString there cannot show
		// these values.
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
	 * Boolean version of setLong, using the same ids. For example, 1 is "alt-speed-enabled" and 47
	 * is "utp-enabled". Ids not listed here are ignored.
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
	 * String version of setLong, using the same ids; for example, 48 is "version". Passing null
	 * returns the field to unset. Ids not listed here are ignored.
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
	 * Both 36, the index of "seedRatioLimit" in ArgumentsResp.fields, and 151 write the same
	 * field, so callers may use either id.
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
