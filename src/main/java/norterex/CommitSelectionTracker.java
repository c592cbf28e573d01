/*
 * Keeps a stack of commits that were single-selected in the log within one repository and lets the
 * action reveal them again, most recent first. updateSelection, driven by SelectionUpdateAction,
 * pushes a commit whenever exactly one commit row is selected, and clears the stack when the
 * repository changes. isApplicableTo also clears it when no commits are selected or the head
 * differs from the one last seen.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class CommitSelectionTracker extends ProjectActionBase<RepositoryNode> {
  /**
   * Used as a stack: updateSelection appends and performOn removes from the end.
   */
  private final List recentCommits = new ArrayList();

  private final RevealSink commandSink;
  private final GraphModel selectionModel;
  /**
   * Repository snapshot the stack belongs to, compared by identity.
   */
  private GitRepoSnapshot lastSelected;

  public CommitSelectionTracker(@NotNull RevealSink commandSink, @NotNull RepositoryNode repositoryNode, @NotNull GraphModel selectionModel) {
    super(repositoryNode);
    this.commandSink = commandSink;
    this.selectionModel = selectionModel;
    register();
  }

  @Override
  protected boolean isApplicableTo(@NotNull RepositoryNode selection) {
    // This check has a side effect: it empties the stack, so after it clears, the action stays
    // disabled until a new single selection is recorded.
    if (selection.getCommits(true).isEmpty() || selection.getHead() != lastSelected) {
      recentCommits.clear();
    }
    return recentCommits.size() > 0;
  }

  @Override
  protected void performOn(@NotNull RepositoryNode selection) {
    if (recentCommits.isEmpty()) {
      return;
    }

    // After selecting commit A and then B in one repository the stack is [A, B]; this removes B,
    // reveals it with no anchor, and leaves [A].
    final TextSource2 commitId = (TextSource2) recentCommits.remove(recentCommits.size() - 1);
    commandSink.accept(new Revelation(commitId, null, RevealMode.SET));
  }

  public void updateSelection(GitRepoSnapshot key) {
    // keep only rows with a commit that are not index or working tree entries
    final List rows = selectionModel.getPanel().getSelection();
    for (final Iterator it = rows.iterator(); it.hasNext(); ) {
      final LogCommitRow row = (LogCommitRow) it.next();
      if (row.getCommit() == null) {
        it.remove();
        continue;
      }

      final FileConflictInfo conflict = row.getRef();
      final WtScope scope = conflict != null ? conflict.getFile() : null;
      if (scope == WtScope.index || scope == WtScope.workingTree) {
        it.remove();
      }
    }

    // Changing repository discards commits recorded for the previous one.
    if (key != lastSelected) {
      lastSelected = key;
      recentCommits.clear();
    }

    // Only a selection that leaves exactly one row is recorded; zero or several rows add nothing.
    if (rows.size() == 1) {
      recentCommits.add(((LogCommitRow) rows.get(0)).getCommit());
    }
  }
}
