package norterex;

import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableColumn;
import org.jetbrains.annotations.NotNull;

/**
 * On the column menu's copy entry, copies the labels of the selected rows in the column under the
 * last recorded pointer position to the clipboard.
 */
class ColumnClickListener extends SelectionAdapter {
  final AcceleratorTable owner;

  ColumnClickListener(AcceleratorTable owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    // With no recorded point nothing is shown.
    if (this.owner.lastPoint != null) {
      // Widths add up from x = 0, so with widths 50 and 80 a click at x = 60 falls in the second
      // column; the shared edge x = 50 matches the first.
      int clickX = this.owner.lastPoint.x;
      int left = 0;
      TableColumn[] columns = this.owner.table.getColumns();
      int count = columns.length;

      // Find the column under the last clicked position.
      for(int i = 0; i < count; ++i) {
        TableColumn column = columns[i];
        int right = left + column.getWidth();
        if (left <= clickX && clickX <= right) {
          TableModel model = AcceleratorTable.columnModelFor(this.owner, column);
          this.showColumnValues(model);
          break;
        }

        left = right;
      }
    }

  }

  private void showColumnValues(@NotNull TableModel model) {
    List rows = this.owner.getSelectedRows();
    // With no selected rows nothing is copied.
    if (!rows.isEmpty()) {
      StringBuilder builder = new StringBuilder();
      Iterator iterator = rows.iterator();

      while(iterator.hasNext()) {
        Object row = iterator.next();
        builder.append(model.getLabel(row));
        builder.append('\n');
      }

      DpiUtil.copyToClipboard(builder.toString(), this.owner.table.getDisplay());
    }
  }
}
