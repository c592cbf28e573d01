/*
 * Base matcher for tree nodes that matches one value per node, using a case-insensitive wrapper
 * around the trailing-space prefix glob factory. collectNodes builds a duplicate-free search
 * order: the children of the single selected node first, then the nodes from getAllNodes. A shared
 * set lets later nodes skip those already added.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class TreeMatcher extends PatternMatcherBase {
	protected TreeMatcher() {
		super(false);
	}

	@Override
	@NotNull
	protected MatcherFactory getFactory() {
		// A new factory is created on each call.
		return new CaseInsensitiveFactory(PrefixGlobFactory.trailingSpaceFactory);
	}

	@NotNull
	protected final List collectNodes(final AbstractNodeTree treeView) {
		final Set set = new HashSet();
		final List list = new ArrayList();
		collectNodes(treeView, set, list);
		return list;
	}

	/**
	 * Collects the children of the selected node first, then all nodes.
	 */
	protected void collectNodes(final AbstractNodeTree treeView, final Set existingNodes, final List list) {
		final TreeNode selectedNode = treeView.getSingleSelection();
		if (selectedNode != null) {
			// Children are fetched with true, and they come before any other node in the result.
			final List children = treeView.getChildren(selectedNode, true);
			addUnique(children, list, existingNodes);
		}

		final List allNodes = treeView.getAllNodes();
		addUnique(allNodes, list, existingNodes);
	}

	/**
	 * Keeps source order and records each added node in the shared set. With children [B, C] and
	 * all nodes [A, B, C, D], the result is [B, C, A, D].
	 */
	protected final void addUnique(final List source, final List dest, final Set existingNodes) {
		for (final Object allNode : source) {
			final TreeNode node = (TreeNode) allNode;
			if (existingNodes.contains(node))
				continue;

			dest.add(node);
			existingNodes.add(node);
		}
	}

	@Override
	@NotNull
	public TextMatcher lookupPattern(@NotNull final String value) {
		return super.lookupPattern(value);
	}

	@Override
	@NotNull
	public ObjectFilter compile(final String pattern) {
		return super.compile(pattern);
	}
}
