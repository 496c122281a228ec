/*
 * Orders TrackerStat rows by the column picked through the inherited sortFieldID, passing one
 * field of each to compareObjects.
 */
package com.rsa.transguip.model;

import java.util.Comparator;

public final class TrackerStatComparator extends ListComparator implements Comparator
{
	@Override
	public final int compare (final Object a, final Object b)
	{
		final TrackerStat left = (TrackerStat)a;
		final TrackerStat right = (TrackerStat)b;
		int result = 0;
		// Only ids 0–3 are handled; the id field has no case, and any other id leaves result 0.
		switch(sortFieldID) {
		case 0: // announce
			result = compareObjects(left.announce, right.announce);
			break;
		case 1: // lastAnnounceResult
			result = compareObjects(left.lastAnnounceResult, right.lastAnnounceResult);
			break;
		case 2: // nextAnnounceTime
			result = compareObjects(left.nextAnnounceTime, right.nextAnnounceTime);
			break;
		case 3: // seederCount
			result = compareObjects(left.seederCount, right.seederCount);
			break;
		}
		return result;
	}
}
