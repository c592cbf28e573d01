/*
 * Raw comparator that orders Pathed entries by comparing their getPath() values with
 * Comparisons.compareNullable.
 */
package norterex;

import java.util.Comparator;

class PairKeyComparator implements Comparator {
	PairKeyComparator(PushRefMapping mapping) {
		this.delegate = mapping;
	}

	final PushRefMapping delegate;

	public int compareEntries(Pathed first, Pathed second) {
		return Comparisons.compareNullable((Comparable)first.getPath(), (Comparable)second.getPath());
	}

	@Override
	public int compare(Object first, Object second) {
		// Both arguments are cast, so anything that is not Pathed throws ClassCastException.
		return compareEntries((Pathed)first, (Pathed)second);
	}
}
