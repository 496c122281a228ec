package com.rsa.transguip.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One torrent of a torrent-get response. Fields the request did not ask for keep their default
 * of 0, false or null.
 */
public class Torrent
{
	/**
	 * The torrent-get names; a name's position is the field id used by toString here, by
	 * TorrentComparator and by ArgumentsReq at id + 100.
	 */
	public static final String[] fields =
	{ "activityDate", "addedDate", "bandwidthPriority", "comment",
			"corruptEver", "creator", "dateCreated", "desiredAvailable",
			"doneDate", "downloadDir", "downloadedEver", "downloadLimit",
			"downloadLimited", "error", "errorString", "eta",
			"files", "fileStats", "hashString", "haveUnchecked",
			"haveValid", "honorsSessionLimits", "id", "isFinished",
			"isPrivate", "isStalled", "leftUntilDone", "magnetLink",
			"manualAnnounceTime", "maxConnectedPeers", "metadataPercentComplete", "name",
			"peer-limit", "peers", "peersConnected", "peersFrom",
			"peersGettingFromUs", "peersSendingToUs", "percentDone", "pieces",
			"pieceCount", "pieceSize", "priorities", "queuePosition",
			"rateDownload", "rateUpload", "recheckProgress", "secondsDownloading",
			"secondsSeeding", "seedIdleLimit", "seedIdleMode", "seedRatioLimit",
			"seedRatioMode", "sizeWhenDone", "startDate", "status",
			"trackers", "trackerStats", "totalSize", "torrentFile",
			"uploadedEver", "uploadLimit", "uploadLimited", "uploadRatio",
			"wanted", "webseeds", "webseedsSendingToUs"};

	/**
	 * One code per entry of fields, coded as ArgumentsResp.ftype: the low nibble is the kind, 0x10
	 * marks a read only field and 0x20 a field the details tab does not list.
	 */
	public static final int[] ftype =
	{ 16, 16, 0, 18,
			22, 18, 16, 22,
			16, 18, 22, 3,
			1, 16, 18, 16,
			32, 32, 18, 22,
			22, 1, 16, 17,
			17, 17, 22, 18,
			16, 16, 16, 18,
			0, 32, 16, 32,
			16, 16, 16, 32,
			16, 22, 32, 0,
			19, 19, 16, 16,
			16, 0, 0, 7,
			0, 22, 16, 16,
			32, 32, 22, 18,
			22, 3, 1, 23,
			32, 32, 16};

	/**
	 * Set from session-get; the status coding and queue support depend on it.
	 */
	public static long rpc_version;
	public static String download_dir;

	public long activityDate;
	public long addedDate;
	public long bandwidthPriority;
	public String comment;
	public long corruptEver;
	public String creator;
	public long dateCreated;
	public long desiredAvailable;
	public long doneDate;
	public String downloadDir;
	public long downloadedEver;
	public long downloadLimit;
	public boolean downloadLimited;
	public long error;
	public String errorString;
	public long eta;
	public List<File> files;
	public List<FileStat> fileStats;
	public String hashString;
	public long haveUnchecked;
	public long haveValid;
	public boolean honorsSessionLimits;
	public long id;
	public boolean isFinished;
	public boolean isPrivate;
	public boolean isStalled;
	public long leftUntilDone;
	public String magnetLink;
	public long manualAnnounceTime;
	public long maxConnectedPeers;
	public double metadataPercentComplete;
	public String name;
	@SerializedName("peer-limit")
	public long peer_limit;
	public List<Peer> peers;
	public long peersConnected;
	public long peersGettingFromUs;
	public long peersSendingToUs;
	public double percentDone;
	/**
	 * Base64 text of the piece bit field, first piece in the high bit of the first byte.
	 */
	public String pieces;
	public long pieceCount;
	public long pieceSize;
	public long queuePosition;
	public long rateDownload;
	public long rateUpload;
	public double recheckProgress;
	public long secondsDownloading;
	public long secondsSeeding;
	public long seedIdleLimit;
	public long seedIdleMode;
	public double seedRatioLimit;
	public long seedRatioMode;
	public long sizeWhenDone;
	public long startDate;
	public long status;
	public List<TrackerStat> trackerStats;
	public long totalSize;
	public String torrentFile;
	public long uploadedEver;
	public long uploadLimit;
	public boolean uploadLimited;
	public double uploadRatio;
	public long webseedsSendingToUs;

	/**
	 * RPC version 14 changed status from 1, 2, 4, 8, 16 to 0..6.
	 */
	public static boolean isNewStatusCoding()
	{
		return rpc_version >= 14;
	}

	public static boolean isQueueSupported()
	{
		return rpc_version >= 14;
	}

	/**
	 * Downloading or, in the new coding, queued to download.
	 */
	public boolean isDownloading()
	{
		if (isNewStatusCoding())
			return status == 3 || status == 4;
		return status == 4;
	}

	public boolean isStoped()
	{
		if (isNewStatusCoding())
			return status == 0;
		return status == 16;
	}

	/**
	 * Checking or waiting to be checked; both codings use 1 and 2 for these.
	 */
	public boolean isChecking()
	{
		return status == 1 || status == 2;
	}

	private static String percent(double fraction)
	{
		return String.format("%.01f%%", 100 * fraction);
	}

	/**
	 * Returns the display text for a field id from fields. The list-valued fields and any id
	 * outside 0..66 give a single space. An editable field's text parses back through the
	 * editor of its ftype.
	 */
	public String toString(int fieldId)
	{
		String ret;
		switch(fieldId)
		{
		case 0:
			ret=Response.Date2Str(activityDate);
			break;
		case 1:
			ret=Response.Date2Str(addedDate);
			break;
		case 2:
			ret=Long.toString(bandwidthPriority);
			break;
		case 3:
			ret=comment;
			break;
		case 4:
			ret=Response.FileSize2Str(corruptEver);
			break;
		case 5:
			ret=creator;
			break;
		case 6:
			ret=Response.Date2Str(dateCreated);
			break;
		case 7:
			ret=Response.FileSize2Str(desiredAvailable);
			break;
		case 8:
			ret=Response.Date2Str(doneDate);
			break;
		case 9:
			ret=downloadDir;
			break;
		case 10:
			ret=Response.FileSize2Str(downloadedEver);
			break;
		// Limits are in KB/s, so they are scaled like the speed limits of ArgumentsResp.
		case 11:
			ret=Response.Speed2Str(1024L*downloadLimit);
			break;
		case 12:
			ret=Boolean.toString(downloadLimited);
			break;
		case 13:
			ret=Long.toString(error);
			break;
		case 14:
			ret=errorString;
			break;
		case 15:
			ret=Response.Duration2Str(eta);
			break;
		case 18:
			ret=hashString;
			break;
		case 19:
			ret=Response.FileSize2Str(haveUnchecked);
			break;
		case 20:
			ret=Response.FileSize2Str(haveValid);
			break;
		case 21:
			ret=Boolean.toString(honorsSessionLimits);
			break;
		case 22:
			ret=Long.toString(id);
			break;
		case 23:
			ret=Boolean.toString(isFinished);
			break;
		case 24:
			ret=Boolean.toString(isPrivate);
			break;
		case 25:
			ret=Boolean.toString(isStalled);
			break;
		case 26:
			ret=Response.FileSize2Str(leftUntilDone);
			break;
		case 27:
			ret=magnetLink;
			break;
		case 28:
			ret=Response.Date2Str(manualAnnounceTime);
			break;
		case 29:
			ret=Long.toString(maxConnectedPeers);
			break;
		case 30:
			ret=percent(metadataPercentComplete);
			break;
		case 31:
			ret=name;
			break;
		case 32:
			ret=Long.toString(peer_limit);
			break;
		case 34:
			ret=Long.toString(peersConnected);
			break;
		case 36:
			ret=Long.toString(peersGettingFromUs);
			break;
		case 37:
			ret=Long.toString(peersSendingToUs);
			break;
		case 38:
			ret=percent(percentDone);
			break;
		case 40:
			ret=Long.toString(pieceCount);
			break;
		case 41:
			ret=Response.FileSize2Str(pieceSize);
			break;
		case 43:
			ret=Long.toString(queuePosition);
			break;
		// Rates are in B/s.
		case 44:
			ret=Response.Speed2Str(rateDownload);
			break;
		case 45:
			ret=Response.Speed2Str(rateUpload);
			break;
		case 46:
			ret=percent(recheckProgress);
			break;
		case 47:
			ret=Response.Duration2Str(secondsDownloading);
			break;
		case 48:
			ret=Response.Duration2Str(secondsSeeding);
			break;
		case 49:
			ret=Long.toString(seedIdleLimit);
			break;
		case 50:
			ret=Long.toString(seedIdleMode);
			break;
		case 51:
			ret=Response.Ratio2Str(seedRatioLimit);
			break;
		case 52:
			ret=Long.toString(seedRatioMode);
			break;
		case 53:
			ret=Response.FileSize2Str(sizeWhenDone);
			break;
		case 54:
			ret=Response.Date2Str(startDate);
			break;
		case 55:
			ret=Long.toString(status);
			break;
		case 58:
			ret=Response.FileSize2Str(totalSize);
			break;
		case 59:
			ret=torrentFile;
			break;
		case 60:
			ret=Response.FileSize2Str(uploadedEver);
			break;
		case 61:
			ret=Response.Speed2Str(1024L*uploadLimit);
			break;
		case 62:
			ret=Boolean.toString(uploadLimited);
			break;
		case 63:
			ret=Response.Ratio2Str(uploadRatio);
			break;
		case 66:
			ret=Long.toString(webseedsSendingToUs);
			break;
		default:
			ret=" ";
			break;
		}
		return ret;
	}
}
