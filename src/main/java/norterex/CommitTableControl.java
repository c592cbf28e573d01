/*
 * Builds the comments table inside a framed panel when the focus-group panel asks for its control,
 * and connects it to the data sources. It creates the AcceleratorTable in the owner's table field
 * and adds six columns. It then applies the sort keys and the saved column settings, builds the
 * table and packs its columns. Next it registers listeners on the commit store and on the comment
 * controller, and both of them call the owner's refresh. One initial refresh fills the rows before
 * the composite is returned.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class CommitTableControl extends FocusGroupPanel {
  final CommitTable owner;

  CommitTableControl(CommitTable owner, String id, String title, FocusTracker focusTracker) {
    super(id, title, focusTracker);
    this.owner = owner;
  }

  @Override
  @NotNull
  protected Control createControl(@NotNull Composite parent) {
    if (parent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    BorderPanel panel = BorderPanel.createFramed(parent);
    this.owner.table = new AcceleratorTable(true, panel.getFrame());
    this.owner.table.addColumn(new EntryAuthorColumn());
    this.owner.table.addColumn(new SubjectColumn());
    this.owner.table.addColumn(new PathColumn());
    this.owner.table.addColumn(new LogEntryDateColumn(this.owner.dateFormatSource));
    this.owner.table.addColumn(new AssigneeColumn());
    // The Commit column is the only one of the six added with an explicit false flag.
    this.owner.table.addColumn(new CommitColumn(), false);
    this.owner.table.setInitialSize(1, 100);
    // Sort keys are the "Assignee" column (AssigneeColumn above), then descending date.
    this.owner.table.setSortOrders(new SortOrderSpec[]{new SortOrderSpec("Assignee", false), new SortOrderSpec("Date", false)});
    this.owner.table.setColumnSettings(this.owner.settings);
    this.owner.table.build();
    this.owner.table.packColumns();
    this.owner.commitStore.addListener(new CommitStoreListener(this));
    this.owner.commitList.setFilter(new CommitChangeListener(this));
    this.owner.refresh();
    Composite composite = panel.layoutChild();
    if (composite == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return composite;
    }
  }

  @Override
  protected Set focusComponents() {
    // Focus tracking covers only the table control, which exists only after createControl has run.
    return Collections.singleton(this.owner.table.getControl());
  }
}
