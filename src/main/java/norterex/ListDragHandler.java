/*
 * Lets rows dropped on an AcceleratorTable be moved by a RowMoveHandler, through the hooks of
 * AbstractTableDropHandler. computeFeedback reports whether the dragged items can be moved, and
 * dropItems hands them to moveRows. The drop position plays no part in either step. install builds
 * a handler and keeps no reference to it.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

/**
 * A drop handler.
 */
public final class ListDragHandler extends AbstractTableDropHandler {

	private final RowMoveHandler rowMoveHandler;

	public static void install(@NotNull final AcceleratorTable table, @NotNull final RowMoveHandler rowMoveHandler) {
		if (table == null) {
			throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		}
		if (rowMoveHandler == null) {
			throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
		}

		new ListDragHandler(table, rowMoveHandler);
	}

	/**
	 * Constructor.
	 *
	 * @param table          table to attach
	 * @param rowMoveHandler handler that moves the dropped rows
	 */
	public ListDragHandler(@NotNull final AcceleratorTable table, @NotNull final RowMoveHandler rowMoveHandler) {
		// Java allows no statements before super, so checkArgs validates both arguments inside the
		// call and passes the table on.
		super(checkArgs(table, rowMoveHandler));
		this.rowMoveHandler = rowMoveHandler;
	}

	private static AcceleratorTable checkArgs(final AcceleratorTable table, final RowMoveHandler rowMoveHandler) {

		if (table == null) {
			throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		}

		if (rowMoveHandler == null) {
			throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
		}

		return table;
	}


	/**
	 * Returns 1 when rowMoveHandler.canMove accepts the list and 0 otherwise; coord and table are
	 * checked for null but not otherwise used.
	 */
	@Override
	protected int computeFeedback(@NotNull final List draggedItems, @NotNull final Point coord, @NotNull final AcceleratorTable table) {

		if (draggedItems == null) {
			throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		}
		if (coord == null) {
			throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
		}
		if (table == null) {
			throw new IllegalArgumentException("Argument 2 for @NotNull parameter must not be null");
		}

		// -- dropping is only allowed if the move handler can move the items

		return this.rowMoveHandler.canMove(draggedItems) ? 1 : 0;
	}

	/**
	 * The index argument is not passed on, so moveRows alone decides where the rows end up.
	 */
	@Override
	protected void dropItems(@NotNull final List draggedItems, final int index, @NotNull final AcceleratorTable table) {

		if (draggedItems == null) {
			throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		}
		if (table == null) {
			throw new IllegalArgumentException("Argument 2 for @NotNull parameter must not be null");
		}

		this.rowMoveHandler.moveRows(draggedItems);
	}

}
