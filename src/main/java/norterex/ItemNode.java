package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A row of a commit graph, typed by the rows of its graph and the refs it carries: a commit with
 * its links to parents and children, the refs that point at it and its place in the list of the
 * graph. A position and depth of -1 mean not yet assigned.
 *
 * @param <N> the type of the nodes of the graph
 * @param <T> the type of the refs of a node
 */
public abstract class ItemNode<N extends ItemNode<N, T>, T> extends GraphNode5 {

	/**
	 * Copies the refs, the visibility and the place in the list of {@code source} to
	 * {@code target}, and its links, mapping every parent and child through {@code map} from
	 * original to copy.
	 */
	public static void copyInto(@NotNull ItemNode source, @NotNull ItemNode target, @NotNull Map<ItemNode, ItemNode> map) {
		target.visible = source.visible;
		// The refs are copied, so later changes to the source do not affect the target.
		target.refs = new ArrayList(source.refs);
		target.position = source.position;
		target.depth = source.depth;
		copyLinks(source, target, map);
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

	private final boolean leaf;
	private boolean visible = true;
	private List<T> refs = Collections.emptyList();

	/**
	 * The place in the list of the graph, which is also the rank: ranks rise along the list and
	 * a parent ranks above its children.
	 */
	private int position = -1;
	private int depth = -1;

	protected ItemNode(@Nullable TextSource2 commit, boolean leaf) {
		super(commit);
		this.leaf = leaf;
	}

	/**
	 * The id the node is found by in its graph: the commit, or what stands for a row without one.
	 */
	@NotNull
	public abstract Object getObjectId();

	@Nullable
	public TextSource2 getCommit() {
		return getComparator();
	}

	/**
	 * The commit; null for a row without a commit.
	 */
	@Nullable
	public final TextSource2 getKey() {
		return getComparator();
	}

	/**
	 * Replaces the refs of the node.
	 */
	protected void keysOf(List<Object> refs) {
		// An empty input shares the immutable empty list instead of allocating a new one.
		this.refs = refs.size() > 0 ? new ArrayList(refs) : Collections.emptyList();
	}

	/**
	 * The refs that point at the node.
	 */
	public final List<T> getChildren2() {
		return Collections.unmodifiableList(refs);
	}

	public final boolean isLeaf() {
		return leaf;
	}

	public final boolean isExtended() {
		return visible;
	}

	public final void hide() {
		visible = false;
	}

	public final int getRank() {
		return position;
	}

	/**
	 * The position is used as the time, so ordering by time follows the row order.
	 */
	@Override
	public final long getCommitTime() {
		return position;
	}

	protected void setPosition(int position) {
		this.position = position;
	}

	void setDepth(int depth) {
		this.depth = depth;
	}

	public final int getDepth() {
		return depth;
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
