package norterex;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of a commit graph: a commit with its links to parents and children, and its place in
 * the list of the graph. An extended node is a parent that the graph shows although it lies
 * outside the listed nodes; the graph numbers these after all others.
 *
 * @param <N> the type of the nodes of the graph
 * @param <T> the type of the tree the graph belongs to
 */
public abstract class ItemNode<N extends ItemNode<N, T>, T> extends GraphNode5 {

	@Nullable
	private final TextSource2 commit;

	private final boolean extended;

	/**
	 * The place in the list of the graph, which is also the rank: ranks rise along the list and
	 * a parent ranks above its children. -1 until the graph has numbered the node.
	 */
	private int position = -1;

	protected ItemNode(@Nullable TextSource2 commit, boolean extended) {
		super(commit);
		this.commit = commit;
		this.extended = extended;
	}

	/**
	 * Copies the links of {@code source} to {@code target}, mapping every parent and child through
	 * {@code map} from original to copy, and its place in the list.
	 */
	public static void copyInto(@NotNull ItemNode source, @NotNull ItemNode target, @NotNull Map<ItemNode, ItemNode> map) {
		copyLinks(source, target, map);
		target.position = source.position;
	}

	/**
	 * The first line of the text without leading and trailing white space, as it is shown and
	 * searched in one line.
	 */
	@NotNull
	public static String truncate(@Nullable String text) {
		if (text == null) {
			return "";
		}
		final int lineEnd = text.indexOf('\n');
		return (lineEnd >= 0 ? text.substring(0, lineEnd) : text).trim();
	}

	/**
	 * The id the node is found by in its graph.
	 */
	@NotNull
	public abstract Object getObjectId();

	@Nullable
	public TextSource2 getCommit() {
		return commit;
	}

	@NotNull
	public final Object getKey() {
		return getObjectId();
	}

	/**
	 * Adds the keys the node is found by.
	 */
	protected void keysOf(List<Object> keys) {
		keys.add(getKey());
	}

	public boolean isExtended() {
		return extended;
	}

	public final int getRank() {
		return position;
	}

	protected void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Prepares the node for the graph that has just numbered it; the node must have its place.
	 */
	public void initContext() {
		Assertions.check(position >= 0);
	}

	/**
	 * Links the node to the parent.
	 */
	protected void onAttach(ItemNode parent) {
		super.addParent(parent);
	}

	/**
	 * Unlinks the node from the parent.
	 */
	protected void onDetach(ItemNode parent) {
		super.removeParent(parent);
	}
}
