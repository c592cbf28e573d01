package norterex;

import org.eclipse.swt.dnd.DND;
import org.jetbrains.annotations.NotNull;

/** Sets up drag-and-drop for a reorderable items list. */
public final class TableDndSetup
{
  /** Enables drag-and-drop in the table for reordering the previously supplied items list. */
  public static void install(@NotNull ItemsTableBinding binding)
  {
    // Drags are move-only, and drops reorder the binding's item list.
    final AcceleratorTable table = binding.getTable();
    TableDragSupport.install(table, DND.DROP_MOVE, new TableDragPolicy());
    TableDropPositioner.attach(table, new ListReorderHandler(binding));
  }
}
