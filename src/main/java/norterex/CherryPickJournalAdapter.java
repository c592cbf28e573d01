/*
 * Gives the CherryPicker base two views of each entry: toCommit returns its commit ref and
 * getRevisionId the metadata of its info. Both take plain objects, reject null and cast to
 * CommitEntry.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CherryPickJournalAdapter extends CherryPicker {
  CherryPickJournalAdapter(
      CherryPickJournalAction action,
      BranchCallback context, String stateId, ViewActionContext actx) {
    super(context, stateId, actx);
    this.owner = action;
  }

  @Nullable
  protected String getJournalLabel(@NotNull CommitEntry entry) {
    if (entry == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    // May be null; it is returned as the revision id.
    return entry.getInfo().getMetaData();
  }

  @Nullable
  protected TextSource2 getJournalKey(@NotNull CommitEntry entry) {
    if (entry == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    return entry.getCommitRef();
  }

  @Override
  @Nullable
  protected TextSource2 toCommit(@NotNull Object entry) {
    if (entry == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    // Entries are cast to CommitEntry. Passing any other type throws ClassCastException.
    return this.getJournalKey((CommitEntry) entry);
  }

  @Override
  @Nullable
  protected String getRevisionId(@NotNull Object entry) {
    if (entry == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    return this.getJournalLabel((CommitEntry) entry);
  }

  final CherryPickJournalAction owner;
}
