/*
 * Provides a SetProvider whose items are always the immutable empty set.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

final class EmptySetProvider implements SetProvider {

	@Override
	public Set getItems() {
		return Collections.emptySet();
	}

}
