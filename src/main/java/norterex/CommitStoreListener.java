/*
 * Refreshes the owning comments table on any content change in the commit store it is registered
 * with.
 */
package norterex;

class CommitStoreListener implements ContentListener {
  final CommitTableControl control;

  CommitStoreListener(CommitTableControl control) {
    this.control = control;
  }

  @Override
  public void contentChanged() {
    this.control.owner.refresh();
  }
}
