/*
 * Builds a filtered graph from nodes fed in one at a time. Each node's refs go into a group for
 * its key, joined by refs handed on from earlier non-matching nodes that name it as first parent.
 * For a matching node, the repository builds a new node from the group's refs sorted by full name,
 * places it at the original rank and calls hide on it. A non-matching node passes its refs to its
 * first parent's group, or to the unmatched list when it has no parents. createNodes returns the
 * unmatched refs when enabled.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class NodeGroupCollector implements GraphModel2 {
	private final NodeFactoryCreator repository;
	private final NodeMatcher filter;
	private final Map groupsByKey = new HashMap();
	private final List groups = new ArrayList();
	private final List unmatched = new ArrayList();

	public NodeGroupCollector(NodeFactoryCreator repository, NodeMatcher filter) {
		this.repository = repository;
		this.filter = filter;
	}

	@Override
	public boolean addNodes(LogRow node, TextSource2[] keys, CancelToken cancelToken) {
		final NodeGroup group = groupFor(Assertions.checkNotNull(node.getKey()));
		group.items.addAll(node.getRefs());
		if (filter.doesMatch(node, cancelToken)) {
			List list = CollectionUtils.sortedCopy(group.items, (Comparator<ColorSource>) (left, right) -> Comparisons.compareNullable(left.getFullName(), right.getFullName()));
			final LogRow created = repository.createFrom(node, list, true);
			created.setPosition(node.getRank());
			created.hide();
			group.result = created;
			groups.add(group);
			return true;
		}
		// Items of a non-matching node are handed on to its first parent, or kept as unmatched.
		if (keys.length > 0) {
			final NodeGroup target = groupFor(keys[0]);
			target.items.addAll(group.items);
			target.extras.addAll(group.extras);
		}
		else {
			unmatched.addAll(group.items);
		}
		// Cleared so that refs moved on are held only by their new group.
		group.items.clear();
		group.extras.clear();
		return false;
	}

	@Override
	public int count() {
		return groups.size();
	}

	@Override
	public List getNodes() {
		final List list = new ArrayList();
		for (NodeGroup group : (List<NodeGroup>) groups) {
			list.add(group.result);
		}
		return list;
	}

	@Override
	public Set createNodes(boolean enabled, @NotNull NodeFactory factory) {
		if (factory == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}
		if (!enabled) {
			return Collections.emptySet();
		}
		Set set = new HashSet<>(unmatched);
		return set;
	}

	@Override
	public boolean hasMore() {
		return false;
	}

	/**
	 * Groups are made on demand, so a parent can receive refs before it is itself added.
	 */
	private NodeGroup groupFor(TextSource2 key) {
		NodeGroup group = (NodeGroup) groupsByKey.get(key);
		if (group == null) {
			group = new NodeGroup(key);
			groupsByKey.put(key, group);
		}
		return group;
	}
}
