/*
 * Sort predicate used by exportThemeTemplate: matches casts a key to String and reports whether it
 * is one of the collected property values.
 */
package norterex;

import java.util.Set;

final class SetValuesFirstComparator extends BooleanKeyComparator {
	final Set values;

	SetValuesFirstComparator(Set values) {
		this.values = values;
	}

	protected boolean containsValue(String expected) {
		return values.contains(expected);
	}

	@Override
	protected boolean matches(Object key) {
		return containsValue((String) key);
	}
}
