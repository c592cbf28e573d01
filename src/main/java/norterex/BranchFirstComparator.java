/*
 * Orders BranchName values by Comparisons.compareBooleans on isBranch, then by short title in
 * natural order; compare casts both arguments to BranchName.
 */
package norterex;

import java.util.Comparator;

public class BranchFirstComparator implements Comparator {
	public static final Comparator INSTANCE = new BranchFirstComparator();

	private BranchFirstComparator() {
	}

	public int compareBranchFirst(BranchName r1, BranchName r2) {
		int c = Comparisons.compareBooleans(r1.isBranch(), r2.isBranch());
		if (c != 0) {
			return c;
		}

		return Comparisons.compareNaturally(r1.getTitle(), r2.getTitle());
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareBranchFirst(((BranchName) o1), ((BranchName) o2));
	}
}
