/*
 * Orders lists of path items: an empty list sorts before a non-empty one, and two non-empty lists
 * compare by their first elements' natural path order.
 */
package norterex;

import java.util.Comparator;
import java.util.List;

class ActionListComparator implements Comparator {
	final ToolActionFactory builder;

	ActionListComparator(ToolActionFactory builder) {
		this.builder = builder;
	}

	public int compareLists(List left, List right) {
		if (left.isEmpty()) {
			if (right.isEmpty()) {
				return 0;
			} else {
				return -1;
			}
		} else if (right.isEmpty()) {
			return 1;
		} else {
			// Only the first elements decide, so [a, z] and [a, b] compare equal; both must be
			// Pathed or the cast fails.
			return NaturalPathComparator.INSTANCE.compare((Pathed) left.get(0), (Pathed) right.get(0));
		}
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareLists((List) o1, (List) o2);
	}
}
