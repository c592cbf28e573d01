/*
 * Nodes whose key may be null; keysOf collects the non-null keys of a list into a set, so
 * duplicates and null keys drop out.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public interface NodeWithKey extends KeyedNode {
	@Nullable
	TextSource2 getKey();

	static Set keysOf(final List list) {
		final Set<TextSource2> set = new HashSet<TextSource2>();
		for (final NodeWithKey node : (List<NodeWithKey>) list) {
			final TextSource2 key = node.getKey();
			if (key != null) {
				set.add(key);
			}
		}
		return set;
	}
}
