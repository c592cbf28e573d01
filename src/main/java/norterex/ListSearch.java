package norterex;

import java.util.List;
import java.util.function.ToIntFunction;

import org.jetbrains.annotations.NotNull;

/**
 * Binary search over a sorted list, where the searched key is known only to a comparing function.
 */
public final class ListSearch {

	private ListSearch() {
	}

	/**
	 * @param list     sorted so that {@code comparison} grows along it
	 * @param comparison compares an element with the searched key: negative when the element comes
	 *                 before it, zero on a match, positive after it
	 * @return the index of a matching element, else {@code -(insertion point) - 1}
	 */
	public static <T> int binarySearch(@NotNull List<T> list, @NotNull ToIntFunction<? super T> comparison) {
		int low = 0;
		int high = list.size() - 1;
		while (low <= high) {
			int mid = (low + high) >>> 1;
			int cmp = comparison.applyAsInt(list.get(mid));
			if (cmp < 0) {
				low = mid + 1;
			}
			else if (cmp > 0) {
				high = mid - 1;
			}
			else {
				return mid;
			}
		}
		return -(low + 1);
	}
}
