/*
 * Repository action that cherry-picks the selected commits when none of them is on a branch,
 * judged by CherryPickMergeAction.isPendingEntry. It applies only with one selected repository and
 * a non-empty commit list. performOn passes a copy of that list and the repository's work-tree
 * info to a CherryPickJournalAdapter created with the id "git.cherryPick.journal".
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class CherryPickJournalAction extends AbstractRepoTask {

  public CherryPickJournalAction(
      @NotNull StashViewModel sel,
      @NotNull BranchCallback context,
      @NotNull ViewActionContext ctx
  ) {
    super(sel, ctx);
    if (sel == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (context == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    if (ctx == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }
    this.journalAction = new CherryPickJournalAdapter(
        this,
        context,
        "git.cherryPick.journal",
        ctx
    );
    this.register();
  }

  protected boolean isJournalApplicable(@NotNull StashViewModel sel) {
    if (sel == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (sel.getSingleSelection() == null) {
      return false;
    }

    // One entry that is not pending makes the action unavailable: two pending commits plus one on
    // a branch give false.
    List entries = new ArrayList(sel.getExtraState().getCommits());
    if (entries.isEmpty()) {
      return false;
    }

    Iterator entryIterator = entries.iterator();
    while (entryIterator.hasNext()) {
      CommitEntry entry = (CommitEntry) entryIterator.next();
      if (!CherryPickMergeAction.isPendingEntry(entry)) {
        return false;
      }
    }
    return true;
  }

  protected void performJournalAction(@NotNull StashViewModel sel) {
    if (sel == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    // Expects a selected repository, as isJournalApplicable requires.
    RepoScanner2 repoScanner = Assertions.checkNotNull(sel.getSingleSelection());
    this.journalAction.cherryPick(
        repoScanner,
        new ArrayList(sel.getExtraState().getCommits()),
        repoScanner.getState().getWorkTreeInfo()
    );
  }

  private final CherryPicker journalAction;

  @Override
  protected boolean isApplicableTo(@NotNull StashViewModel cw) {
    if (cw == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    return isJournalApplicable(cw);
  }

  @Override
  protected void performOn(@NotNull StashViewModel sel) {
    if (sel == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    performJournalAction(sel);
  }
}
