/*
 * Orders File entries in a sortable list: the inherited sortFieldID picks the column, and each
 * case reduces both files to one value for compareObjects. Any other id leaves the result 0, so
 * the pair counts as equal.
 */
package com.rsa.transguip.model;

import java.util.Comparator;

public final class FileComparator extends ListComparator implements Comparator
{
	@Override
	public final int compare (final Object a, final Object b)
	{
		final File left = (File)a;
		final File right = (File)b;
		int result = 0;
		switch(sortFieldID) {
		case 0: // name
			result = compareObjects(left.name, right.name);
			break;
		case 1: // length
			result = compareObjects(left.length, right.length);
			break;
		case 2: // bytesCompleted
			result = compareObjects(left.bytesCompleted, right.bytesCompleted);
			break;
		case 3: // bytesCompletedPercent
			// Compares the completed fraction, not a percentage: 512 of 1024 bytes gives 0.5.
			final double lCompletedPercent = (double)left.bytesCompleted/left.length;
			final double rCompletedPercent = (double)right.bytesCompleted/right.length;
			result = compareObjects(lCompletedPercent, rCompletedPercent);
			break;
		case 4: // priority
			// Unwanted files take -2 whatever priority they hold, so all unwanted files share one
			// key.
			long lPriority = -2;
			long rPriority = -2;
			if (left.wanted) {
				lPriority = left.priority;
			}
			if (right.wanted) {
				rPriority = right.priority;
			}
			result = compareObjects(lPriority, rPriority);
			break;
		}
		return result;
	}
}
