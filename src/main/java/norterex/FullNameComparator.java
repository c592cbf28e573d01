/*
 * Orders BranchName values by full ref name using Comparisons.compareNullable; compare casts both
 * arguments to BranchName.
 */
package norterex;

import java.util.Comparator;

public class FullNameComparator implements Comparator {
	public static final FullNameComparator INSTANCE = new FullNameComparator();

	private FullNameComparator() {
	}

	public int compareFullNames(BranchName o1, BranchName o2) {
		return Comparisons.compareNullable(o1.refName(), o2.refName());
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareFullNames(((BranchName) o1), ((BranchName) o2));
	}
}
