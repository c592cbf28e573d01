package norterex;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Routes the owner table's owner-draw and virtual-data events to static handlers on
 * AcceleratorTable, keeping the selection state seen during EraseItem for the PaintItem that
 * follows.
 */
class ColumnEventListener implements Listener {
  private boolean selectedFlag;
  private boolean warned;
  final AcceleratorTable table;

  ColumnEventListener(AcceleratorTable table) {
    this.table = table;
  }

  @Override
  public void handleEvent(Event event) {
    switch (event.type) {
      // SWT.Selection: the table's selection listeners are told.
      case 13:
        AcceleratorTable.notifySelectionListenersOf(this.table);
        break;
      // SWT.SetData: fills a virtual row on demand.
      case 36:
        AcceleratorTable.setDataOf(this.table, event);
        break;
      // SWT.EraseItem: remembers whether SWT.SELECTED was set so PaintItem can use it.
      case 40:
        this.selectedFlag = (event.detail & 2) != 0;
        AcceleratorTable.eraseItemOf(this.table, event);
        break;
      // SWT.MeasureItem is skipped for a column index the table no longer has.
      case 41:
        if (this.checkColumnIndex(event)) {
          break;
        }

        AcceleratorTable.measureItemOf(this.table, event);
        break;
      case 42:
        // On Linux the SELECTED bit is put back from the MeasureItem event so selected rows paint
        // as selected.
        if (Platform2.isLinux() && this.selectedFlag) {
          event.detail |= 2;
        }

        AcceleratorTable.paintItemOf(this.table, event);
    }

  }

  // Logs an out-of-range column index only once; returns true if the index is invalid.
  private boolean checkColumnIndex(Event event) {
    // Only the first bad index is logged, so repeated paints do not flood the log.
    if (event.index < this.table.table.getColumnCount()) {
      return false;
    } else if (this.warned) {
      return true;
    } else {
      this.warned = true;
      StringBuilder builder = new StringBuilder();
      builder.append(Debug.describe(this.table));
      builder.append(", columns(");

      for(int i = 0; i < this.table.table.getColumnCount(); ++i) {
        if (i > 0) {
          builder.append(", ");
        }

        builder.append(this.table.table.getColumn(i).getText());
      }

      builder.append("), index: ");
      builder.append(event.index);
      // The new Throwable records the calling stack in the log entry.
      AcceleratorTable.log.error(builder.toString(), new Throwable());
      return true;
    }
  }
}
