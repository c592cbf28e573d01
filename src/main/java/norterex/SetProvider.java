/*
 * Supplies a set of items; EMPTY is one shared instance that returns no items.
 */
package norterex;

import java.util.Set;

public interface SetProvider {
	Set getItems();

	SetProvider EMPTY = new EmptySetProvider();
}
