package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maps journal entries to the commit source and label that CherryPicker works with.
 */
class CherryPickJournalAdapter extends CherryPicker {
  CherryPickJournalAdapter(
      CherryPickJournalAction action,
      BranchCallback context, String stateId, ActionContext2 actx) {
    super(context, stateId, actx);
    this.owner = action;
  }

  @Nullable
  protected String getJournalLabel(@NotNull JournalEntry entry) {
    if (entry == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    return entry.getCommit().getLabel();
  }

  @Nullable
  protected TextSource2 getJournalKey(@NotNull JournalEntry entry) {
    if (entry == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    return entry.getTextSource();
  }

  @Override
  @Nullable
  protected TextSource2 toCommit(@NotNull Object entry) {
    if (entry == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    // Entries are cast to JournalEntry. Passing any other type throws ClassCastException.
    return this.getJournalKey((JournalEntry) entry);
  }

  @Override
  @Nullable
  protected String getRevisionId(@NotNull Object entry) {
    if (entry == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    // The revision id is taken from the commit label, which may be null.
    return this.getJournalLabel((JournalEntry) entry);
  }

  final CherryPickJournalAction owner;
}
