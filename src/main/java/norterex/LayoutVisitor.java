package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Has one method per node type. Each node's accept calls the method for its own type.
 */
public interface LayoutVisitor {

	void visitItem(@NotNull LayoutItem node);

	void visitLayout(@NotNull DockLayout node);

	void visitGroup(@NotNull LayoutGroup node);

}
