/*
 * Lets the inherited RevertAction take entries as plain objects by mapping each one to its commit
 * ref.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class CherryPickConflictAdapter extends RevertAction {

  CherryPickConflictAdapter(
      CherryPickConflictAction action, ViewActionContext context, BranchCallback owner) {
    super(context, owner);
    this.owner = action;
  }

  /**
   * May return null, since getCommitRef's result is passed through unchanged.
   */
  @Nullable
  protected TextSource2 getConflictKey(CommitEntry entry) {
    return entry.getCommitRef();
  }

  @Override
  @Nullable
  protected TextSource2 toCommit(Object entry) {
    // Entries are cast to CommitEntry. Any other type throws ClassCastException.
    return this.getConflictKey((CommitEntry) entry);
  }

  final CherryPickConflictAction owner;
}
