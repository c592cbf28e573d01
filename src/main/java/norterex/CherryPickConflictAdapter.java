package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Supplies RevertAction with each journal entry's commit source.
 */
class CherryPickConflictAdapter extends RevertAction {

  CherryPickConflictAdapter(
      CherryPickConflictAction action, ActionContext2 context, BranchCallback owner) {
    super(context, owner);
    this.owner = action;
  }

  @Nullable
  protected TextSource2 getConflictKey(JournalEntry entry) {
    return entry.getTextSource();
  }

  @Override
  @Nullable
  protected TextSource2 toCommit(Object entry) {
    // Entries are cast to JournalEntry. Any other type throws ClassCastException.
    return this.getConflictKey((JournalEntry) entry);
  }

  final CherryPickConflictAction owner;
}
