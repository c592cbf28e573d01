/*
 * Boolean-key comparator whose key is true for values that are not in the excluded set.
 */
package norterex;

import java.util.Set;

final class ExcludedLastComparator extends BooleanKeyComparator {
	final Set excluded;

	ExcludedLastComparator(final Set set) {
		super();
		this.excluded = set;
	}

	@Override
	protected boolean matches(final Object value) {
		return !excluded.contains(value);
	}
}
