package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Base class of the layout tree. accept hands a node to the matching visit overload.
 */
public abstract class Node {

	abstract void accept(@NotNull LayoutVisitor visitor);

	public abstract int getLength(boolean horizontal);

}
