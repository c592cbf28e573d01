/*
 * View model of the changes pane. The constructor registers the auto-refresh listener, and init
 * must then be called to bind the tree table that requestScroll and findNextChange read. Selecting
 * a row shows that change scrolled to its first difference, and keyAt steps to the nearest
 * modified change in a given direction. The generic hooks labelFor, createSource and isSameKey
 * cast their arguments to FileChange and delegate to typed helpers.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Changes view model
 */
public final class ChangesViewModel extends ChangesRepoProvider {

  private RepositoryTreeTable model;

  public ChangesViewModel(@NotNull CompareEditorSettings settingsHolder,
                      @NotNull PaneHost paneHost,
                      ListenerList listenerList,
                      @NotNull BinaryFileDetector detector) {
    super(settingsHolder, paneHost, detector);
    AutoRefreshHandler.register(this, listenerList);
  }

  public void init(@NotNull RepositoryTreeTable model,
                   @NotNull SessionFactory sessionFactory,
                   @NotNull ItemFactory itemFactory,
                   @NotNull CaretTracker diffStrategy,
                   @NotNull WaitCursorManager waitCursorManager) {
    this.model = model;
    // From now on, each row selection change calls requestScroll.
    model.setColumns(new SelectionChangeListener(this));
    attach(sessionFactory, itemFactory);
    getView().addCaretListener(diffStrategy.createListener());
    getView().forEachLine(waitCursorManager);
  }

  final void requestScroll() {
    // Shows the table's first selected row; this needs model, so it only works after init.
    setFile(((FileChange) model.getFirstSelected()), ScrollMode.TO_FIRST_CHANGE);
  }

  @Nullable
  public FileChange findNextChange(int direction) {
    List<FileChange> fileList = model.getVisibleItems();
    // When only one item is visible, the selected items are searched instead.
    if (fileList.size() == 1)
      fileList = model.getSelectedItems();
    int initialIndex = CollectionUtils.indexOfWithEquivalence(fileList, getFile(), 
      new ChangeEqualityChecker(this));
    // If the shown change is not in the list, there is no starting point, so no neighbour is
    // returned.
    if (initialIndex < 0)
      return null;
    int lastIndex = fileList.size() - 1;
    // Example: with the shown change at index 2 and direction -1, indexes 1 and then 0 are tried.
    // The first MODIFIED one is added to the model and returned; stepping past either end gives
    // null.
    int index = initialIndex + direction;
    while (MathUtil.inRange(0, index, lastIndex)) {
      FileChange change = fileList.get(index);
      if (change.getStatusType() == StatusType.MODIFIED) {
        model.addItem(change);
        return change;
      }
      index += direction;
    }
    return null;
  }

  protected String buildTitle(FileChange node) {
    StringBuilder buffer = new StringBuilder();
    buffer.append("Changes for ").append(node.getIndexPath().getName());
    ContentsReader reader = (ContentsReader) getContentSource();
    // The line-ending note is added only when a content source is set.
    if (reader != null)
      reader.appendEolNote(buffer);
    return buffer.toString();
  }

  @NotNull
  protected RepoContentSource createRow(@NotNull FileChange change) {
    return new ChangeListRow(change);
  }

  protected boolean isSameFile(@NotNull FileChange change, @NotNull FileChange change2) {
    // Unlike ChangeEqualityChecker, identity here is the status file, not the index path and root.
    return change.getStatus().getFile().equals(change2.getStatus().getFile());
  }

  @Override
  protected String labelFor(Object argument) {
    return buildTitle((FileChange) argument);
  }

  @NotNull
  @Override
  protected RepoContentSource createSource(@NotNull Object argument) {
    return createRow((FileChange) argument);
  }

  @Override
  protected boolean isSameKey(@NotNull Object argument, @NotNull Object argument2) {
    return isSameFile((FileChange) argument, (FileChange) argument2);
  }

  @Nullable
  @Override
  public Object keyAt(int direction) {
    return findNextChange(direction);
  }
}
