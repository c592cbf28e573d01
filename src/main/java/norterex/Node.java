package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class of the layout tree. accept hands a node to the matching visit overload.
 */
public abstract class Node {

	abstract void accept(@NotNull LayoutVisitor visitor);

	public abstract int getLength(boolean horizontal);

	/**
	 * The node this one is nested in; null at the root or while detached.
	 */
	@Nullable
	public abstract Node getParent();

}
