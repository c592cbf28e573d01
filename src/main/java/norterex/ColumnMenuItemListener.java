/*
 * Toggles a column's visibility from the column menu. The item's text and check state update the
 * column states, and when that returns a model, its table column is shown and the optional
 * column-change listener is refreshed.
 */
package norterex;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableColumn;

class ColumnMenuItemListener extends SelectionAdapter {
  final AcceleratorTable owner;

  ColumnMenuItemListener(AcceleratorTable owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    MenuItem item = (MenuItem)event.widget;
    TableModel model = this.owner.columnStates.setSelected(item.getText(), item.getSelection());
    // A null model means nothing is shown. A returned model must map to an existing column, which
    // is asserted.
    if (model != null) {
      TableColumn column = Assertions.checkNotNull(AcceleratorTable.tableColumnFor(this.owner, model));
      this.owner.table.showColumn(column);
      if (this.owner.columnChangeListener != null) {
        this.owner.columnChangeListener.refresh();
      }

    }
  }
}
