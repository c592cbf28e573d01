/*
 * Orders any Pathed values by path using Comparisons.compareNaturally, through one shared
 * instance; compare casts both arguments to Pathed.
 */
package norterex;

import java.util.Comparator;

public class NaturalPathComparator implements Comparator {
	public static final NaturalPathComparator INSTANCE = new NaturalPathComparator();

	private NaturalPathComparator() {
	}

	public int compareNames(Pathed o1, Pathed o2) {
		return Comparisons.compareNaturally(o1.getPath(), o2.getPath());
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareNames(((Pathed) o1), ((Pathed) o2));
	}
}
