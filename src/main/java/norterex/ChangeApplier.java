package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Applies a drop of commit graph rows onto a target row: tells whether the dragged ids may be
 * dropped there and carries the drop out.
 */
public interface ChangeApplier {
	/**
	 * @param draggedContent  the ids of the dragged rows
	 * @param draggingContent the ids of the rows at the drop target
	 * @param target          the row dropped on
	 * @param drop            whether the rows are moved rather than copied
	 */
	boolean canDrop(@NotNull List draggedContent, @NotNull List draggingContent, @NotNull Object target, boolean drop);

	void drop(@NotNull List draggedContent, @NotNull List draggingContent, @NotNull Object target, boolean drop);
}
