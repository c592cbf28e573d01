/*
 * Ties an AbstractField to an AcceleratorTable. Each selection change, and each setEnabled call,
 * copies the table's selected rows into the field's item model, and disposal is reported from the
 * table.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the field state observable.
 */
public abstract class ObservableEditorField extends AbstractField {
  private final AcceleratorTable state;

  protected ObservableEditorField(@NotNull SearchBox context, @NotNull AcceleratorTable state,
                                  @Nullable PopupMenuContributor contributor) {
    super(context, contributor);
    this.state = state;
    // The lambda calls this class's own updateState, not the private one in AbstractField.
    state.addSelectionListener(() -> updateState());
  }

  @Override
  public final void setEnabled(boolean enabled) {
    // Hands the box text, the toggle action's checked state and the flag to the subclass before
    // the items are refreshed.
    this.applyFilterText(this.getText(), this.canPaste(), enabled, this.state);
    this.updateState();
  }

  @Override
  public final boolean isDisposed() {
    return this.state.isDisposed();
  }

  protected abstract void applyFilterText(@Nullable String text, boolean canRemove, boolean canAdd, @NotNull AcceleratorTable state);

  private void updateState() {
    this.setItems(this.state.getSelectedRows());
  }
}
