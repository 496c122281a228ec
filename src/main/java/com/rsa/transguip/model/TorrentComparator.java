/*
 * Orders Torrent rows by the column chosen through the inherited sortFieldID. Most cases hand one
 * raw field of each torrent to compareObjects, but two build a derived key first: progress
 * switches to recheck progress while a torrent is checking, and status is packed with a reversed
 * queue position into one number. An id with no case leaves the result 0, so that column compares
 * every pair as equal.
 */
package com.rsa.transguip.model;

import java.util.Comparator;

public final class TorrentComparator extends ListComparator implements Comparator
{
	@Override
	public final int compare (final Object a, final Object b)
	{
		// Both arguments must be Torrent objects; anything else throws ClassCastException here.
		final Torrent left = (Torrent)a;
		final Torrent right = (Torrent)b;
		int result = 0;
		// Case ids are not contiguous, so a missing id silently sorts nothing rather than failing.
		switch(sortFieldID) {
		case 0: // activityDate
			result = compareObjects(left.activityDate, right.activityDate);
			break;
		case 1: // addedDate
			result = compareObjects(left.addedDate, right.addedDate);
			break;
		case 2: // bandwidthPriority
			result = compareObjects(left.bandwidthPriority, right.bandwidthPriority);
			break;
		case 3: // comment
			result = compareObjects(left.comment, right.comment);
			break;
		case 4: // corruptEver
			result = compareObjects(left.corruptEver, right.corruptEver);
			break;
		case 5: // creator
			result = compareObjects(left.creator, right.creator);
			break;
		case 6: // dateCreated
			result = compareObjects(left.dateCreated, right.dateCreated);
			break;
		case 7: // desiredAvailable
			result = compareObjects(left.desiredAvailable, right.desiredAvailable);
			break;
		case 8: // doneDate
			result = compareObjects(left.doneDate, right.doneDate);
			break;
		case 9: // downloadDir
			result = compareObjects(left.downloadDir, right.downloadDir);
			break;
		case 10: // downloadedEver
			result = compareObjects(left.downloadedEver, right.downloadedEver);
			break;
		case 11: // downloadLimit
			result = compareObjects(left.downloadLimit, right.downloadLimit);
			break;
		case 12: // downloadLimited
			result = compareObjects(left.downloadLimited, right.downloadLimited);
			break;
		case 13: // error
			result = compareObjects(left.error, right.error);
			break;
		case 14: // errorString
			result = compareObjects(left.errorString, right.errorString);
			break;
		case 15: // eta
			result = compareObjects(left.eta, right.eta);
			break;
		// Ids 16 and 17 have no case, so choosing either compares every pair as equal.
		case 18: // hashString
			result = compareObjects(left.hashString, right.hashString);
			break;
		case 19: // haveUnchecked
			result = compareObjects(left.haveUnchecked, right.haveUnchecked);
			break;
		case 20: // haveValid
			result = compareObjects(left.haveValid, right.haveValid);
			break;
		case 21: // honorsSessionLimits
			result = compareObjects(left.honorsSessionLimits, right.honorsSessionLimits);
			break;
		case 22: // id
			result = compareObjects(left.id, right.id);
			break;
		case 23: // isFinished
			result = compareObjects(left.isFinished, right.isFinished);
			break;
		case 24: // isPrivate 
			result = compareObjects(left.isPrivate, right.isPrivate);
			break;
		case 25: // isStalled
			result = compareObjects(left.isStalled, right.isStalled);
			break;
		case 26: // leftUntilDone
			result = compareObjects(left.leftUntilDone, right.leftUntilDone);
			break;
		// Id 27 has no case and falls through to the 0 result.
		case 28: // manualAnnounceTime
			result = compareObjects(left.manualAnnounceTime, right.manualAnnounceTime);
			break;
		case 29: // maxConnectedPeers
			result = compareObjects(left.maxConnectedPeers, right.maxConnectedPeers);
			break;
		case 30: // metadataPercentComplete
			result = compareObjects(left.metadataPercentComplete, right.metadataPercentComplete);
			break;
		case 31: // name
			result = compareObjects(left.name, right.name);
			break;
		case 32: // peer_limit
			result = compareObjects(left.peer_limit, right.peer_limit);
			break;
		// Ids 33 and 35, around this case, have no case of their own and return 0.
		case 34: // peersConnected
			result = compareObjects(left.peersConnected, right.peersConnected);
			break;
		case 36: // peersGettingFromUs
			result = compareObjects(left.peersGettingFromUs, right.peersGettingFromUs);
			break;
		case 37: // peersSendingToUs
			result = compareObjects(left.peersSendingToUs, right.peersSendingToUs);
			break;
		case 38: // percentDone
			// When isChecking() is true, recheckProgress replaces percentDone, so a torrent under
			// verification sorts by how far its check has gone rather than by its download
			// progress.
			final double leftProgress = (left.isChecking()) ? left.recheckProgress : left.percentDone;
			final double rightProgress = (right.isChecking()) ? right.recheckProgress : right.percentDone;
			result = compareObjects(leftProgress, rightProgress);
			break;
		// Id 39 has no case and returns 0.
		case 40: // pieceCount
			result = compareObjects(left.pieceCount, right.pieceCount);
			break;
		case 41: // pieceSize
			result = compareObjects(left.pieceSize, right.pieceSize);
			break;
		// Id 42 has no case and returns 0.
		case 43: // queuePosition
			result = compareObjects(left.queuePosition, right.queuePosition);
			break;
		case 44: // rateDownload
			result = compareObjects(left.rateDownload, right.rateDownload);
			break;
		case 45: // rateUpload
			result = compareObjects(left.rateUpload, right.rateUpload);
			break;
		case 46: // recheckProgress
			result = compareObjects(left.recheckProgress, right.recheckProgress);
			break;
		case 47: // secondsDownloading
			result = compareObjects(left.secondsDownloading, right.secondsDownloading);
			break;
		case 48: // secondsSeeding
			result = compareObjects(left.secondsSeeding, right.secondsSeeding);
			break;
		case 49: // seedIdleLimit
			result = compareObjects(left.seedIdleLimit, right.seedIdleLimit);
			break;
		case 50: // seedIdleMode
			result = compareObjects(left.seedIdleMode, right.seedIdleMode);
			break;
		case 51: // seedRatioLimit
			result = compareObjects(left.seedRatioLimit, right.seedRatioLimit);
			break;
		case 52: // seedRatioMode
			result = compareObjects(left.seedRatioMode, right.seedRatioMode);
			break;
		case 53: // sizeWhenDone
			result = compareObjects(left.sizeWhenDone, right.sizeWhenDone);
			break;
		case 54: // startDate
			result = compareObjects(left.startDate, right.startDate);
			break;
		case 55: // status, then reversed queue position
			// Status fills the bits from 16 up and 65535 minus queuePosition fills the low bits,
			// so status dominates and, within one status, a lower queue position gives a larger
			// key: status 4 at position 0 gives 327679, at position 2 gives 327677. Status order
			// holds only while queuePosition stays within 0–65535.
			final long leftStatus = (left.status << 16) + 65536-1 - left.queuePosition;
			final long rightStatus = (right.status << 16) + 65536-1 - right.queuePosition;
			result = compareObjects(leftStatus, rightStatus);
			break;
		// Ids 56 and 57 have no case and return 0.
		case 58: // totalSize
			result = compareObjects(left.totalSize, right.totalSize);
			break;
		case 59: // torrentFile
			result = compareObjects(left.torrentFile, right.torrentFile);
			break;
		case 60: // uploadedEver
			result = compareObjects(left.uploadedEver, right.uploadedEver);
			break;
		case 61: // uploadLimit
			result = compareObjects(left.uploadLimit, right.uploadLimit);
			break;
		case 62: // uploadLimited
			result = compareObjects(left.uploadLimited, right.uploadLimited);
			break;
		case 63: // uploadRatio
			result = compareObjects(left.uploadRatio, right.uploadRatio);
			break;
		// Ids 64 and 65, and any id above 66, have no case and return 0.
		case 66: // webseedsSendingToUs
			result = compareObjects(left.webseedsSendingToUs, right.webseedsSendingToUs);
			break;
		}
		return result;
	}
}
