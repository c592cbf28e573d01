/*
 * Abstract keyed graph node that carries a type, a key, a modification time and two lists of
 * related objects, with path and name left to subclasses. Both lists are replaced together by
 * setRelations and read back only as unmodifiable views. Parents added through addParent go
 * through attach, which needs every parent to be an AbstractNode.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractNode extends GraphNode5 implements KeyedNode {
	private List children3 = Collections.emptyList();
	private List parents2 = Collections.emptyList();

	/**
	 * Stays -1 until setLastModified is called, so getCommitTime returns -1 for a node that was
	 * never stamped.
	 */
	private long lastModified = -1;
	private final ChainLink type;

	private final TextSource2 key;

	protected AbstractNode(@NotNull final TextSource2 key, @NotNull final ChainLink type) {
		super(key);
		this.type = type;
		this.key = key;
	}

	protected void attach(AbstractNode parent) {
		super.addParent(parent);
	}

	public final List getRefs() {
		return Collections.unmodifiableList(children3);
	}

	public final List getRefLabels() {
		return Collections.unmodifiableList(parents2);
	}

	public final void setRelations(final List children, final List parents) {
		// Each non-empty list is copied, so later changes to the caller's lists do not reach this
		// node; an empty list becomes the shared immutable empty list.
		this.children3 = children.size() > 0 ? new ArrayList(children) : Collections.emptyList();
		this.parents2 = parents.size() > 0 ? new ArrayList(parents) : Collections.emptyList();
	}

	@NotNull
	public final ChainLink getType() {  return type;  }

	public final void setLastModified(final long value) {
		lastModified = value;
	}

	@Override
	public final long getCommitTime() {
		return lastModified;
	}

	@NotNull
	@Override
	public TextSource2 getComparator() {
		return Assertions.checkNotNull(super.getComparator());
	}

	@NotNull
	@Override
	public Object getKey() {
		return getComparator();
	}

	@NotNull
	@Override
	public Object getRowId() {
		return Assertions.checkNotNull(super.getComparator());
	}

	@Override
	protected void addParent(GraphNode5 parent) {
		// The cast throws ClassCastException for a parent that is not an AbstractNode.
		attach((AbstractNode) parent);
	}

	public abstract PersonInfo getPath();

	@Override
	public final String toString() {
		return key.toString();
	}

	public abstract String getName();
}
