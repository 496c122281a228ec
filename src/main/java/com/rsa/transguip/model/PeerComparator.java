/*
 * Orders Peer rows by the column chosen through the inherited sortFieldID, comparing one raw field
 * per case with compareObjects.
 */
package com.rsa.transguip.model;

import java.util.Comparator;

public final class PeerComparator extends ListComparator implements Comparator
{
	@Override
	public final int compare (final Object a, final Object b)
	{
		// Both arguments must be Peer objects; anything else throws ClassCastException here.
		final Peer left = (Peer)a;
		final Peer right = (Peer)b;
		int result = 0;
		// An id outside 0–6 leaves result at 0, so every pair compares equal and the sort keeps no
		// particular order by this column.
		switch(sortFieldID) {
		case 0: // address
			result = compareObjects(left.address, right.address);
			break;
		case 1: // port
			result = compareObjects(left.port, right.port);
			break;
		case 2: // clientName
			result = compareObjects(left.clientName, right.clientName);
			break;
		case 3: // flagStr
			result = compareObjects(left.flagStr, right.flagStr);
			break;
		case 4: // progress
			result = compareObjects(left.progress, right.progress);
			break;
		case 5: // rateToPeer
			result = compareObjects(left.rateToPeer, right.rateToPeer);
			break;
		case 6: // rateToClient
			result = compareObjects(left.rateToClient, right.rateToClient);
			break;
		}
		return result;
	}
}
