package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The node set of a refreshable selection model: the root and anchor refs of a graph. Holds the
 * selected node keys and resolves them, through a ref index built for a log state, to the root
 * commits and the anchor refs the graph is loaded from. Listeners hear when the selected roots or
 * the resolved anchors change.
 */
public abstract class GraphRootManager {

	private final ListenerList rootsListeners = new ListenerList();
	private final ListenerList anchorsListeners = new ListenerList();
	/**
	 * The commit added as a root without a ref, the current commit of the last log state; subclasses
	 * register it in the ref index.
	 */
	private final Set<TextSource2> extraRoots = new LinkedHashSet<>();
	private NodeSet value;

	protected GraphRootManager(@NotNull Set<? extends NodeKey> initialKeys) {
		this.value = NodeSet.of(initialKeys);
	}

	/**
	 * The selected roots for the given log state, as read from the stored root settings.
	 */
	@NotNull
	protected abstract NodeSet buildRootSet(@NotNull IndexedValue2 node, LogRootSettings rootSettings);

	/**
	 * Fills the ref index with the refs of the given log state.
	 */
	protected abstract void updateAnchors(@NotNull IndexedValue2 node, @NotNull RefIndex refIndex);

	/**
	 * The root commits the given node set resolves to in the index.
	 */
	@NotNull
	public abstract Set collectRoots(@NotNull NodeSet value, @NotNull IndexedValue2 node, @NotNull RefIndex index);

	@NotNull
	public synchronized NodeSet getValue() {
		return value;
	}

	/**
	 * Builds a fresh ref index for the given log state.
	 */
	@NotNull
	public RefIndex createState(@NotNull IndexedValue2 node) {
		RefIndex index = new RefIndex();
		updateAnchors(node, index);
		return index;
	}

	/**
	 * Resolves the selected roots for the given log state: the root commits, and as anchors the
	 * refs labelling the selected nodes. Without a log state both are empty.
	 */
	@NotNull
	public RootAnchorPair computeFor(@Nullable IndexedValue2 node) {
		if (node == null) {
			return RootAnchorPair.emptyPair();
		}
		RefIndex index = createState(node);
		NodeSet roots = getValue();
		Set anchors = new HashSet();
		for (NodeKey key : roots.getKeys()) {
			if (index.refs().contains(key)) {
				anchors.addAll(index.getLabels(key));
			}
		}
		return new RootAnchorPair(collectRoots(roots, node, index), anchors);
	}

	/**
	 * Replaces the selected roots. Keys in excludes keep their current state. The roots listeners
	 * are told of a change, and the anchors listeners too when the anchors resolved for the given
	 * log state change with it.
	 */
	public void setRoots(@NotNull NodeSet input, @Nullable IndexedValue2 node, @NotNull Set<NodeKey> excludes) {
		RootAnchorPair oldRoots = node != null ? computeFor(node) : null;
		boolean changed;
		synchronized (this) {
			Set<NodeKey> keys = new HashSet<>(input.getKeys());
			for (NodeKey key : excludes) {
				if (value.getKeys().contains(key)) {
					keys.add(key);
				} else {
					keys.remove(key);
				}
			}
			NodeSet newValue = NodeSet.of(keys);
			changed = !newValue.equals(value);
			value = newValue;
		}
		if (!changed) {
			return;
		}
		rootsListeners.fire(this);
		if (node != null && !Objects.equals(oldRoots.getAnchors(), computeFor(node).getAnchors())) {
			anchorsListeners.fire(this);
		}
	}

	/**
	 * Selects the roots stored in the root settings for the given log state, plus the target node
	 * when one is given, and tells the roots listeners.
	 */
	public void prepare(@NotNull IndexedValue2 node, @NotNull LogRootSettings rootSettings, @Nullable NodeKey target) {
		Set<NodeKey> keys = new HashSet<>(buildRootSet(node, rootSettings).getKeys());
		if (target != null) {
			keys.add(target);
		}
		synchronized (this) {
			value = NodeSet.of(keys);
		}
		rootsListeners.fire(this);
	}

	/**
	 * Reads a stored node set (the URIs of the nodes, one a line, see NodeSet.asString) back into
	 * the keys the index knows; a "!" before a URI stands for the negation of that key. URIs the
	 * index does not know are dropped.
	 */
	@NotNull
	protected NodeSet collectNodes(@NotNull RefIndex index, @Nullable String stored) {
		if (stored == null || stored.isEmpty()) {
			return NodeSet.EMPTY;
		}
		Map<String, NodeKey> keysByUri = new HashMap<>();
		for (Object ref : index.refs()) {
			NodeKey key = (NodeKey) ref;
			keysByUri.put(key.getUri(), key);
		}
		Set<NodeKey> keys = new HashSet<>();
		for (String uri : stored.split("\n")) {
			uri = uri.trim();
			boolean negated = uri.startsWith("!");
			NodeKey key = keysByUri.get(negated ? uri.substring(1) : uri);
			if (key != null) {
				keys.add(negated ? new NegatedPattern(key) : key);
			}
		}
		return NodeSet.of(keys);
	}

	/**
	 * Adds a commit as a root, in place of the one added before, without telling the listeners; it
	 * takes effect with the next index. A commit that a rewrite left behind is no root of a new state.
	 */
	protected synchronized void addRootSilently(@NotNull TextSource2 commit) {
		extraRoots.clear();
		extraRoots.add(commit);
	}

	/**
	 * The commit added as a root without a ref.
	 */
	@NotNull
	protected synchronized Set<TextSource2> getComparator() {
		return Collections.unmodifiableSet(new LinkedHashSet<>(extraRoots));
	}

	public void setListener(@NotNull DateChangeListener listener) {
		rootsListeners.add(listener);
	}

	public void removeRootsListener(@NotNull DateChangeListener listener) {
		rootsListeners.remove(listener);
	}

	public void addAnchorsListener(@NotNull DateChangeListener listener) {
		anchorsListeners.add(listener);
	}

	public void removeAnchorsListener(@NotNull DateChangeListener listener) {
		anchorsListeners.remove(listener);
	}
}
