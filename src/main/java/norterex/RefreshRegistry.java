/*
 * Keeps a set of action contexts and updates them: each is updated once when registered, and
 * refreshAll updates every registered one again.
 */
package norterex;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class RefreshRegistry {

	// ========
	// = Data =
	// ========

	private final Set items = new HashSet();

	// ==========
	// = Public =
	// ==========

	public void register(@NotNull ActionContext4 item) {
		// Registering the same item twice, or unregistering an unknown one, fails the assertion
		// check.
		Assertions.check(!items.contains(item));

		items.add(item);
		item.updateAll();
	}

	public void unregister(@NotNull ActionContext4 item) {
		Assertions.check(items.contains(item));

		items.remove(item);
	}

	/**
	 * Iteration follows HashSet order, so no update order between items is guaranteed.
	 */
	public void refreshAll() {
		Iterator iterator = items.iterator();
		while (iterator.hasNext()) {
			ActionContext4 item = (ActionContext4) iterator.next();

			item.updateAll();
		}
	}

}
