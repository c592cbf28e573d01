/*
 * Refreshes the owning comments table whenever the comment controller reports a change, whatever
 * the change was; CommitTableControl installs it through setFilter.
 */
package norterex;

class CommitChangeListener implements DateChangeListener {
  final CommitTableControl owner;

  CommitChangeListener(CommitTableControl owner) {
    this.owner = owner;
  }

  public void onChanged(CommentController object) {
    this.owner.owner.refresh();
  }

  @Override
  public void notifyChanged(Object object) {
    this.onChanged((CommentController) object);
  }
}
