package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A block of lines on one side of a two-sided diff, marked as same, added, deleted or changed,
 * and linked to the block it corresponds to on the other side.
 */
public class LinkedBlock extends ChainItem {

	@Nullable
	private LinkedBlock linked;

	/**
	 * Creates the block and appends it to the lines of its side.
	 */
	public LinkedBlock(@NotNull DiffLineList lines, @NotNull LineMarker marker) {
		super(lines, marker);
	}

	/**
	 * How the lines of the block differ from the other side.
	 */
	@NotNull
	public Undoable getMarker() {
		return getItem();
	}

	/**
	 * The corresponding block on the other side; null until the blocks are linked.
	 */
	@Nullable
	public LinkedBlock getLinked() {
		return linked;
	}

	/**
	 * Links this block and {@code other} to each other.
	 */
	public void setLinked(@NotNull LinkedBlock other) {
		this.linked = other;
		other.linked = this;
	}
}
