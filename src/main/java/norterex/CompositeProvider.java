/*
 * Fans each tree-handler call out to a fixed set of handlers in constructor order. Registration
 * and update notifications reach each handler in turn, and child computation concatenates every
 * handler's results in that same order.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class CompositeProvider implements TreeHandler {
	private final List providers;

	public CompositeProvider(TreeHandler... providers) {
		// Arrays.asList wraps the given array in a fixed-size list, so handlers cannot be added or
		// removed after construction.
		this.providers = Arrays.asList(providers);
	}

	@Override
	public void register(@NotNull RefTree tree) {
		for (Iterator iterator = providers.iterator(); iterator.hasNext();) {
			TreeHandler provider = (TreeHandler) iterator.next();
			provider.register(tree);
		}
	}

	@Override
	@NotNull
	public List computeChildren(@NotNull List input, @NotNull RefSource filter, @NotNull Set expanded,
								@NotNull ClientEnvironment env) {
		ArrayList nodes = new ArrayList();
		for (Iterator iterator = providers.iterator(); iterator.hasNext();) {
			TreeHandler provider = (TreeHandler) iterator.next();
			// Results are appended without removing duplicates, so a node returned by two handlers
			// appears twice.
			nodes.addAll(provider.computeChildren(input, filter, expanded, env));
		}

		List list = nodes;
		if (list == null) {
			throw new IllegalStateException();
		}

		return list;
	}

	@Override
	public void onUpdate(@NotNull RepositoryRoot repo, @NotNull List input, @NotNull RefItemMap observer) {
		for (Iterator iterator = providers.iterator(); iterator.hasNext();) {
			TreeHandler provider = (TreeHandler) iterator.next();
			provider.onUpdate(repo, input, observer);
		}
	}
}
