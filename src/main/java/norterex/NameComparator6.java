package norterex;

import java.util.Comparator;

/**
 * A singleton that orders Pathed items by the natural order of their paths. Other element types
 * fail the cast.
 */
public class NameComparator6 implements Comparator {
	public static final NameComparator6 INSTANCE = new NameComparator6();

	private NameComparator6() {
	}

	public int compareNames(Pathed o1, Pathed o2) {
		return Comparisons.compareNaturally(o1.getPath(), o2.getPath());
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareNames(((Pathed) o1), ((Pathed) o2));
	}
}
