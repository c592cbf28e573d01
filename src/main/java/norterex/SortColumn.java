/*
 * Pairs a table column with its row comparator and its sort direction.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TableColumn;
import org.jetbrains.annotations.NotNull;

final class SortColumn
{
  final RowComparator sorter;
  final TableColumn column;
  boolean descending;

  SortColumn(@NotNull RowComparator sorter, @NotNull TableColumn column)
  {
    this.sorter = sorter;
    this.column = column;
  }

  public int getStyle()
  {
    // SWT sort indicator style: DOWN when descending, UP otherwise.
    return descending ? SWT.DOWN : SWT.UP;
  }

  @Override
  public String toString()
  {
    // Column title followed by v for descending or ^ for ascending.
    return column.getText() + ' ' + (descending ? 'v' : '^');
  }
}
