/*
 * Repository action that passes the selected commits to a RevertAction when each of them is on a
 * branch. isApplicableTo needs one selected repository and a non-empty commit list whose entries
 * all report isOnBranch; performOn copies that list and hands it with the repository to a
 * CherryPickConflictAdapter. CherryPickJournalAction requires the opposite for every entry, so the
 * two never both apply to the same non-empty selection.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class CherryPickConflictAction extends AbstractRepoTask {

  public CherryPickConflictAction(
      @NotNull StashViewModel sel,
      BranchCallback context,
      @NotNull ViewActionContext ctx
  ) {
    super(sel, ctx);
    if (sel == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (ctx == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }
    this.conflictAction = new CherryPickConflictAdapter(this, ctx, context);
    this.register();
  }

  protected boolean isConflictApplicable(@NotNull StashViewModel sel) {
    if (sel == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (sel.getSingleSelection() == null) {
      return false;
    }
    // The commits are copied before checking; one entry off a branch, such as the second of three,
    // ends the loop with false.
    List entries = new ArrayList(sel.getExtraState().getCommits());
    if (entries.isEmpty()) {
      return false;
    }
    Iterator entryIterator = entries.iterator();
    while (entryIterator.hasNext()) {
      CommitEntry entry = (CommitEntry) entryIterator.next();
      if (!entry.isOnBranch()) {
        return false;
      }
    }
    return true;
  }

  protected void performConflict(@NotNull StashViewModel sel) {
    if (sel == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    // Expects a selected repository, as isConflictApplicable requires.
    RepoScanner2 repo = Assertions.checkNotNull(sel.getSingleSelection());
    List entries = new ArrayList(sel.getExtraState().getCommits());
    this.conflictAction.revert(repo, entries);
  }

  private final RevertAction conflictAction;

  @Override
  protected boolean isApplicableTo(@NotNull StashViewModel cw) {
    if (cw == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    return isConflictApplicable(cw);
  }

  @Override
  protected void performOn(@NotNull StashViewModel sel) {
    if (sel == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    performConflict(sel);
  }
}
