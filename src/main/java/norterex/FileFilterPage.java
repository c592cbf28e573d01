/*
 * Builds the file panel from two pieces. The main piece is a table with name, relative path,
 * modification, directory, percentage and extension columns. The extra strip holds a filter box, a
 * hidden-files label and a toolbar. All widgets and helpers are stored in the shared
 * FilesViewModel, which is how other classes reach them. Filter text flows through
 * FileFilterChangeHandler into options.filter, and table selection flows through
 * PreferredFileSelectionListener into options.preferredFile.
 */
package norterex;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class FileFilterPage extends FocusGroupPanel {
  final FilesViewModel options;

  FileFilterPage(FilesViewModel options,
                 String title,
                 String body,
                 FocusTracker tracker) {
    super(title, body, tracker);
    this.options = options;
  }

  @NotNull
  @Override
  protected Control createControl(@NotNull Composite parent) {
    BorderPanel panel = BorderPanel.createFramed(parent);
    // options.table is created here and later read by createExtraControl and createFilterControl,
    // so this method has to run before them.
    options.table = new AcceleratorTable(true, panel.getFrame());
    options.table.setHeaderVisible(false);
    options.table.addColumn(FileNameColumn.createNameColumn(options.rootNode, DpiUtil.getDpiFactor(parent), options), true, 200);
    options.table.addColumn(FileNameColumn.createRelativePathColumn(options.rootNode, DpiUtil.getDpiFactor(parent), options), false, 500);
    options.table.addColumn(new ModificationColumnFormatter(), true, 60);
    options.table.addColumn(new RelativeDirectoryColumnFormatter(options), true, 200);
    options.table.addColumn(new PercentageColumnFormatter(), true, 150);
    options.table.addColumn(new ExtensionLabelProvider(this, "Ext."), false);
    options.table.setPreferredSize(5, 100);
    options.table.sortBy(new SortOrderSpec[]{new SortOrderSpec("Name", false)});
    options.table.bindColumnLayout(options.tableModel);
    options.table.fitFirstColumn();
    // The table starts with a non-immediate glob factory over the history, the same kind
    // FileFilterChangeHandler builds for later filter text.
    options.table.applyAction(new FileDescriptorProvider(options.history, false));
    options.table.markDirty();
    options.table.addSelectionListener(new PreferredFileSelectionListener(this));
    return panel.layoutChild();
  }

  @Override
  protected Set focusComponents() {
    return Collections.singleton(options.table.getControl());
  }

  @Override
  protected Set extraFocusComponents() {
    // Both the filter text field and the table count as extra focus components, while
    // focusComponents returns only the table.
    return new HashSet<>(Arrays.asList(new Control[]{options.fileKeyFactory.getTextField(), options.table.getControl()}));
  }

  @Override
  public boolean isExpandable() {
    return true;
  }

  @NotNull
  @Override
  protected Control createExtraControl(@NotNull Composite parent) {
    Composite composite = WidgetFactory.createOutlinedComposite(parent);
    Control control = createFilterControl(options.fileKeyFactory, true, composite);
    options.statusListener = new HiddenFilesLabel(options.table, options.decorations, () -> true, composite);
    Control labelControl = options.statusListener.getControl();
    options.viewer = ToolbarFactory.forComposite(composite);
    // The three-column layout receives the hidden-files label, the filter box and the toolbar in
    // that argument order.
    composite.setLayout(new ThreeColumnLayout(labelControl, control, options.viewer));
    return composite;
  }

  /**
   * Must run before the hidden-files label is made, because that label is given
   * options.decorations, which is set here.
   */
  private Control createFilterControl(@NotNull SearchBox searchBox,
                                      boolean expandableMode,
                                      @NotNull Composite parent) {
    Control control = searchBox.createControlWithDefaultWidth("File Filter", expandableMode, parent);
    searchBox.attachKeyHandler(options.table.getControl());
    // null is passed as the Configurer, so the handler has no state reference, and it starts from
    // a fresh FilterState.
    options.decorations = new FileFilterChangeHandler(this, searchBox, options.table, null);
    options.decorations.setSelected(new FilterState());
    return control;
  }

}
