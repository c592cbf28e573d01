package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A node of a graph layout that can be switched off; inactive nodes keep their place in the
 * layout's positions but are not drawn as active.
 */
public abstract class ActivatableNode {

	@NotNull protected final Positions positions;

	protected ActivatableNode(@NotNull Positions positions) {
		this.positions = positions;
	}

	/** Whether the node is currently active. */
	public abstract boolean isActive();
}
