/*
 * Orders branch bindings by comparing, separately, how specific their local paths and their full
 * ref names are. It returns a nonzero result only when the two comparisons do not pull in opposite
 * directions. Specificity is decided first by asterisk count, where fewer asterisks counts as
 * GREATER, and on a tie by path ancestry through PathUtils3.isAncestor.
 */
package norterex;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

public class BranchBindingComparator implements Comparator {
	/**
	 * Gives -1, so b1 sorts first, when its local is GREATER and its ref is GREATER or
	 * INCOMPARABLE, or when locals are INCOMPARABLE and its ref is GREATER. The mirrored LESS
	 * cases give 1, and every other combination, including EQUAL locals, gives 0. getRemoteRef
	 * throws IllegalStateException for an empty remote.
	 */
	public int compareBindings(@NotNull BranchBinding b1, @NotNull BranchBinding b2) {
		String local1 = b1.getLocal();
		String local2 = b2.getLocal();
		String refFull1 = b1.getRemoteRef().getName();
		String refFull2 = b2.getRemoteRef().getName();
		ComparisonResult localCompareResult = compareSpecificity(local1, local2);
		ComparisonResult refCompareResult = compareSpecificity(refFull1, refFull2);

		if (localCompareResult == ComparisonResult.INCOMPARABLE) {
			if (refCompareResult != ComparisonResult.INCOMPARABLE) {
				return -refCompareResult.getValue();
			}
		} else if (localCompareResult == ComparisonResult.LESS) {
			if ((refCompareResult == ComparisonResult.INCOMPARABLE) || (refCompareResult == ComparisonResult.LESS)) {
				return 1;
			}
		} else if (localCompareResult == ComparisonResult.GREATER) {
			if ((refCompareResult == ComparisonResult.INCOMPARABLE) || (refCompareResult == ComparisonResult.GREATER)) {
				return -1;
			}
		}
		return 0;
	}

	/**
	 * Compares two paths by number of asterisks and, if that is equal, by hierarchy.
	 */
	@NotNull
	public static ComparisonResult compareSpecificity(@NotNull String path1, @NotNull String path2) {
        int asteriskNum1 = BranchBinding.countAsterisks(path1);
        int asteriskNum2 = BranchBinding.countAsterisks(path2);

		ComparisonResult starsRes = ComparisonResult.fromSign(asteriskNum2 - asteriskNum1);

		if (starsRes != ComparisonResult.EQUAL) {
			//noinspection ConstantConditions
			return starsRes;
		} else {
			// Arguments are passed in reverse order.
			ComparisonResult result = compareHierarchy(path2, path1);
			//noinspection ConstantConditions
			return result;
		}
	}

	/**
	 * Returns EQUAL if paths are equal.
	 */
	@NotNull
	public static ComparisonResult compareHierarchy(@NotNull String path1, @NotNull String path2) {
		if (path1.equals(path2)) {
			//noinspection ConstantConditions
			return ComparisonResult.EQUAL;
		} else if (PathUtils3.isAncestor(path1, path2, true)) {
			//noinspection ConstantConditions
			return ComparisonResult.LESS;
		} else if (PathUtils3.isAncestor(path2, path1, true)) {
			//noinspection ConstantConditions
			return ComparisonResult.GREATER;
		} else {
			//noinspection ConstantConditions
			return ComparisonResult.INCOMPARABLE;
		}
	}

	@Override
	public int compare(@NotNull Object o1, @NotNull Object o2) {
		// The raw Comparator casts both arguments, so anything other than a BranchBinding raises
		// ClassCastException.
		return compareBindings((BranchBinding)o1, (BranchBinding)o2);
	}
}
