/*
 * Builds the SWT control for the changed-files list inside a framed border panel and publishes the
 * resulting table to its controller's table field, which the controller's other methods then use.
 * focusComponents exposes that same table control, so it is only valid after createControl has
 * run.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class ChangedFilesPane extends FocusGroupPanel {
    final ChangedFilesController owner;

    ChangedFilesPane(ChangedFilesController owner, String name, String title, FocusTracker tracker) {
        super(name, title, tracker);
        this.owner = owner;
    }

    @Override
    @NotNull
    protected Control createControl(@NotNull Composite composite) {
        if (composite == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            BorderPanel panel = BorderPanel.createFramed(composite);
            // The new table is written straight into the controller, replacing any earlier one.
            this.owner.table = new AcceleratorTable(true, panel.getFrame());
            this.owner.table.enableCheck();
            this.owner.table.addColumn(new ChangedFileNameColumn(), true, 150);
            this.owner.table.addColumn(new RelativeDirectoryColumn(), true, 200);
            this.owner.table.addColumn(new CopiedFromColumn(), true, 200);
            this.owner.table.addColumn(new ExtensionColumn(this, "Ext."), false);
            this.owner.table.setInitialSize(5, 100);
            this.owner.table.setSortOrders(new SortOrderSpec[]{new SortOrderSpec("Name", false)});
            // All columns, sort orders and column settings are set before build(), and the name
            // sort action is applied only after the table is built.
            this.owner.table.setColumnSettings(this.owner.filter);
            this.owner.table.build();
            this.owner.table.applyAction(new NameSortKey(this, false));
            Composite result = panel.layoutChild();
            if (result == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return result;
            }
        }
    }

    @Override
    protected Set focusComponents() {
        // Only the table control takes focus for this pane; the frame around it is not included.
        return Collections.singleton(this.owner.table.getControl());
    }
}
