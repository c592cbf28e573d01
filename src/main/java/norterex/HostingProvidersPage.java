/*
 * Settings page that lists hosting provider configurations in a sortable SWT table with Name and
 * Account columns and action buttons. The table's ObservableItemList is a working copy:
 * setAccountStore fills it from a HostingProviders store, the add dialog appends to it, and the
 * edit dialog changes entries in place. copyAccounts writes the list back as a new set.
 * createControl must run first because it creates the table binding every other method uses.
 * setAccountStore must precede add and edit because those dialogs read the store.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HostingProvidersPage implements PageFactory, TreeNodeModel {
  private final int mode;
  private final TaskContext context;
  private final DialogParent dialogParent;

  /**
   * Package-visible so ProviderTableUpdateHandler can fire an update on the items after an edit.
   */
  ItemsTableBinding table;
  private RepositoryNode3 accountPanel;
  private HostingProviders accountStore;

  public HostingProvidersPage(int mode, @NotNull TaskContext context, @NotNull DialogParent executor) {
    this.mode = mode;
    this.context = context;
    this.dialogParent = executor;
  }


  @Override
  public String getTitle() {
    return "Hosting Providers";
  }

  @Override
  public ObservableItemList getList() {
    return this.table.getItems();
  }

  /**
   * Opens the add-provider dialog with a snapshot of the current table rows as its configuration
   * source. AddAccountTask appends a confirmed result to those same rows.
   */
  public void loadAccounts(ActionBarBuilder builder, @Nullable Configuration configuration, ObjectConsumer callback) {
    ObservableItemList items = this.table.getItems();

    ConfigurationSource source = new AccountSnapshot(this, items);

    AddHostingProviderDialog modal = new AddHostingProviderDialog(source, this.accountStore.getEnvironment(), this.context, this.dialogParent);
    modal.show(new AddAccountTask(this, modal, items));
  }

  /**
   * Opens the edit dialog for the clicked account; on OK the table is only
   * told to redraw, because the configuration was changed in place.
   */
  public void editAccount(Configuration configuration, ActionBarBuilder builder, Runnable runnable) {
    RevisionOperations operations = HostingProviders.getProvider(configuration.getTypeName());
    EditConfigurationDialog task = new EditConfigurationDialog(operations, configuration, this.accountStore, null, this.context, this.dialogParent);
    task.show(new ProviderTableUpdateHandler(this));
  }

  @Override
  @NotNull
  public Control createControl(@NotNull Composite composite) {
    Composite content = WidgetFactory.createOutlinedComposite(composite);

    AcceleratorTable gridControl = createTable(content);
    gridControl.scrollTo(new Point(180, 120));
    gridControl.sortBy(new SortOrderSpec[]{new SortOrderSpec("Name", false)});
    Control table = gridControl.getControl();

    // The binding starts with an empty list, and setAccountStore fills it later.
    this.table = new ItemsTableBinding(gridControl);
    this.table.setItems(new ObservableItemList());

    // The button panel receives the table binding and this page. The page's runOnClick and select
    // overrides route its clicks to the edit and add dialogs.
    this.accountPanel = new RepositoryNode3(this.table, this);
    Control control = this.accountPanel.buildButtons(Collections.emptyList(), content);

    // Three columns and three rows are declared here, and the placements below index into this
    // grid. Adding or reordering a row or column shifts where the label, table and buttons land.
    GridLayoutHelper helper = GridLayoutHelper.createGrid(content);
    helper.addColumnGrow();
    helper.addColumnMargin();
    helper.addColumnScaled();
    helper.addRowFixed();
    helper.addSectionGapRow();
    helper.addRowScaled();

    helper.placeSpan(TextControls.createWrappedLabel("You may configure hosting provider accounts to simplify accessing your hosted repositories or to enable the GitHub pull request and comment features.", UiThread.getEventQueue().getDefaultFont(), this.mode, content), 0, 0, 1, 3);
    helper.place(table, 2, 0);
    helper.place(control, 2, 2);
    return content;
  }

  @Override
  public void setup(@NotNull MnemonicAssigner assigner) {
    this.accountPanel.forEachButton(assigner);
  }

  public void copyAccounts(HostingProviders target) {
    // Copying into a new HashSet means configurations that are equal by their equals collapse into
    // one entry.
    target.setSettings(new HashSet(this.table.getItems()));
  }

  /**
   * Clears the rows before adding all stored settings, so a second call replaces the rows rather
   * than accumulating them. createControl must have created the table already.
   */
  public void setAccountStore(HostingProviders provider) {
    this.accountStore = provider;

    this.table.getItems().clear();
    this.table.getItems().addAll(provider.getSettings());
  }

  private AcceleratorTable createTable(Composite composite) {
    AcceleratorTable gridControl = new AcceleratorTable(true, composite);
    gridControl.addColumn(new NameColumnLabels(this, "Name"));
    gridControl.addColumn(new AccountColumn(this, "Account"));
    return gridControl;
  }

  @Override
  public void runOnClick(Object item, ActionBarBuilder builder, Runnable runnable) {
    // A row click opens the edit dialog for the clicked configuration.
    this.editAccount((Configuration) item, builder, runnable);
  }

  @Override
  public void select(ActionBarBuilder builder, @Nullable Object item, ObjectConsumer callback) {
    // Selection opens the add dialog. A null item passes the cast unchanged.
    this.loadAccounts(builder, (Configuration) item, callback);
  }
}
