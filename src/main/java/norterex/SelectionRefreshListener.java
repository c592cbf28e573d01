/*
 * Refreshes the owning details view on each selection change notification. It passes
 * syncExecUnless a condition that is true when the commit table is missing or disposed.
 */
package norterex;

class SelectionRefreshListener implements DateChangeListener {
  final CommitDetailsView owner;

  SelectionRefreshListener(CommitDetailsView _owner) {
    owner = _owner;
  }

  public void onSelectionChanged(BaseHandler selectedItem) {
    UiThread.syncExecUnless(owner::refresh,
      () -> owner.commitTable == null || owner.commitTable.isDisposed());
  }

  @Override
  public void notifyChanged(Object o) {
    onSelectionChanged((BaseHandler) o);
  }
}
