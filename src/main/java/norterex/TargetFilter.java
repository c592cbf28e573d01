package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Decides which entries of a view belonging to an action target are shown.
 */
public abstract class TargetFilter {

	@NotNull
	private final ActionTarget owner;

	protected TargetFilter(@NotNull ActionTarget owner) {
		this.owner = owner;
	}

	/**
	 * @return the target whose entries are filtered
	 */
	@NotNull
	protected final ActionTarget getOwner() {
		return owner;
	}

	/**
	 * @return whether the target is shown
	 */
	protected abstract boolean acceptsItem(@NotNull ActionTarget target);

	/**
	 * @return whether the entry is shown
	 */
	protected abstract boolean accepts(@NotNull Object entry);
}
