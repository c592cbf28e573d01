/*
 * Checks whether a list of rows can move, then moves them.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface RowMoveHandler
{
  boolean canMove(@NotNull List<?> items);

  void moveRows(@NotNull List<?> items);
}
