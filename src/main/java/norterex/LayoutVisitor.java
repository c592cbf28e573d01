package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Has one overload per node type. Each node's accept calls the overload for its own type.
 */
public interface LayoutVisitor {

	void visit(@NotNull LayoutItem node);

	void visit(@NotNull DockLayout node);

	void visit(@NotNull LayoutGroup node);

}
