package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Unmodifiable set of log nodes (refs, ref categories, commits) used as the roots of a log; it is
 * stored in the settings as the URIs of its nodes, one a line, sorted.
 */
public final class NodeSet {
	/**
	 * The set without any node.
	 */
	public static final NodeSet EMPTY = new NodeSet(Collections.emptySet());
	/**
	 * The roots of a log nobody has chosen roots for: only the default ref.
	 */
	public static final NodeSet DEFAULT = new NodeSet(Collections.singleton(RefNodeKey.DEFAULT_REF_KEY));

	private final Set<NodeKey> keys;

	private NodeSet(@NotNull Collection<? extends NodeKey> keys) {
		this.keys = Collections.unmodifiableSet(new LinkedHashSet<>(keys));
	}

	@NotNull
	public static NodeSet of(@NotNull Set<? extends NodeKey> keys) {
		return new NodeSet(keys);
	}

	/**
	 * The form stored in the settings: the URIs of the nodes, sorted, one a line.
	 */
	@NotNull
	public static String asString(@NotNull NodeSet set) {
		final List<String> uris = new ArrayList<>();
		for (NodeKey key : set.keys) {
			uris.add(key.getUri());
		}
		Collections.sort(uris);
		return String.join("\n", uris);
	}

	@NotNull
	public Set<NodeKey> getKeys() {
		return keys;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof NodeSet && keys.equals(((NodeSet) obj).keys);
	}

	@Override
	public int hashCode() {
		return keys.hashCode();
	}

	@Override
	public String toString() {
		return keys.toString();
	}
}
