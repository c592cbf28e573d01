/*
 * Runs the owner panel's autoResolve each time the row selection changes.
 */
package norterex;

class RowSelectionRefresher2 implements RowSelectionListener {

  RowSelectionRefresher2(ConflictMergePanel owner) {
    this.owner = owner;
  }

  @Override
  public void rowSelectionChanged() {
    owner.autoResolve();
  }

  private final ConflictMergePanel owner;
}
