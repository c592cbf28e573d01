/*
 * Squashes the run of commits from tip back to base into one commit with a given message and
 * author. loadEntries walks single parents from tip to base to collect the commits involved and
 * the one just after base. performOperation then replays the entries, committing each pick on its
 * own until it reaches that commit, letting picks pile up from there to tip, and committing them
 * once at tip.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SquashCommitsAction extends AbstractCommitRearrangeOperation {

  private final TextSource2 tip;
  private final TextSource2 base;
  private final String message;
  private final PersonInfo authorDate;

  public SquashCommitsAction(
    final @NotNull GitRepoSnapshot repository,
    final @NotNull TextSource2 tip,
    final @Nullable TextSource2 base,
    final @NotNull String message,
    final @NotNull CommandCallback3 settings,
    final @Nullable PersonInfo authorDate,
    final @NotNull StashSettingsProvider workspace,
    final @NotNull DialogParent owner
  ) {
    super("Squash Commits", repository, settings, workspace, owner);
    this.tip = tip;
    this.base = base;
    this.message = message;
    this.authorDate = authorDate;
    // tip must not equal base.
    Assertions.check(!tip.equals(base));
  }

  @Override
  protected TextSource2 performOperation(
    final @NotNull List entries,
    final @Nullable Object toDrop,
    final CherryPickExecutor executor,
    final @NotNull ProgressMonitor monitor
  ) throws NorteRexException {
    final TextSource2 missing = (TextSource2)toDrop;
    TextSource2 dropped = null;
    boolean commit = false;
    for (TextSource2 id : (Iterable<TextSource2>)new ProgressIterable(entries, monitor)) {
      monitor.setText(DialogStrings.appendEllipsis("Cherry picking " + ShortSha.shortenSource(id)));
      // From the commit after base onward the pick is not committed on its own, so its changes
      // pile up until tip.
      if (id.equals(missing)) {
        commit = true;
      }
      executor.cherryPick(id, !commit);
      if (id.equals(this.tip)) {
        // Example: entries B, C, D with B just after base and tip C: B and C get no commit of
        // their own, one commit with the message and author follows C's pick, and D is picked and
        // committed alone. The result is HEAD after that commit, or null if tip is never reached.
        dropped = executor.checkoutRevision(this.message, this.authorDate, true);
        commit = false;
      }
    }
    return dropped;
  }

  @NotNull
  @Override
  protected BlockSplit loadEntries(final @NotNull GitRepositoryHandle repository) throws NorteRexException {
    final List keys = new ArrayList();
    GitCommitInfo commit = repository.getCommitInfo(this.tip);
    keys.add(commit.getCommitId());
    // Stops at base; meeting a merge commit, or reaching a commit with no parent before base,
    // throws.
    while (!commit.getCommitId().equals(this.base)) {
      final List commits = commit.getParents();
      if (commits.size() > 1) {
        throw new NorteRexException("Can't squash a merge commit.");
      }
      if (commits.size() == 0) {
        throw new NorteRexException("Commit " + this.base + " not found.");
      }
      commit = repository.getCommitInfo((TextSource2)commits.get(0));
      keys.add(commit.getCommitId());
    }

    // The second-to-last id is the commit right after base. Example: tip C with parent B and base
    // A gives keys C, B, A and picks B.
    final BlockSplit result = new BlockSplit(new BlockSplit(new HashSet(keys), false),
      keys.size() >= 2 ? keys.get(keys.size() - 2) : null);
    return result;
  }
}
