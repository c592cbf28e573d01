package norterex;

/**
 * Notifies the view model when the row selection changes.
 */
class SelectionChangeListener implements RowSelectionListener {
  final ChangesViewModel owner;

  SelectionChangeListener(ChangesViewModel owner) {
    this.owner = owner;
  }

  @Override
  public void rowSelectionChanged() {
    // Every selection change scrolls to the first selected change.
    owner.requestScroll();
  }
}
