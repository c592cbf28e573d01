/*
 * Turns changes to the file filter text into the page's options.filter predicate and then
 * refreshes the selection.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FileFilterChangeHandler extends ObservableEditorField {
  final FileFilterPage owner;

  FileFilterChangeHandler(FileFilterPage page, SearchBox model, AcceleratorTable table, Configurer stateReference) {
    super(model, table, stateReference);
    this.owner = page;
  }

  @Override
  protected void applyFilterText(@Nullable String filter,
                             boolean executeImmediately,
                             boolean focusTable,
                             @NotNull AcceleratorTable table) {
    // Non-null text is compiled into a glob matcher over the history rows, and its accepts method
    // is stored as the filter; null removes the filter.
    if (filter != null) {
      owner.options.filter = new FileDescriptorProvider(owner.options.history, executeImmediately).compile(filter)::accepts;
    } else {
      owner.options.filter = null;
    }
    // The selection is updated with null after every change, whether the filter was set or
    // cleared.
    owner.options.updateSelection((CommitContext) null);
  }
}
