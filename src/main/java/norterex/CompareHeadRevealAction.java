/*
 * Reveal action that shows the chosen commit together with the repository's HEAD commit, so the
 * two can be compared. The chosen commit keeps its anchor, while HEAD is added under the default
 * ref key when the node cache has one. Applicability adds a rule to the base check: branch
 * selections are rejected.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CompareHeadRevealAction extends BaseRevealAction {
  /**
   * Source of the HEAD commit; the factory passes the same model as the base repository model.
   */
  final FilterableItem headRepositoryModel;

  CompareHeadRevealAction(@NotNull final FilterableItem repositoryModel,
                          @NotNull final GraphModel selectionModel,
                          @NotNull final CommitGraphView anchorResolver,
                          @NotNull final RevealSink commandSink,
                          @NotNull final RepositoryNode selection,
                          @NotNull final DialogParent revealContext,
                          final FilterableItem headRepositoryModel) {
    super(repositoryModel, selectionModel, anchorResolver, commandSink, selection, revealContext);
    this.headRepositoryModel = headRepositoryModel;
  }

  @NotNull
  @Override
  protected Revelation createRevealCommand(@NotNull final TextSource2 commitId, @Nullable final NodeKey anchor) {
    // reveal the chosen commit together with HEAD
    final Set commits = new HashSet<>();
    commits.add(new KeyedBinding(commitId, anchor));
    final GraphLogModel model = headRepositoryModel.getNodeCache();
    // With no node cache or no HEAD the command holds only the chosen commit.
    final TextSource2 headCommitId = model != null ? model.getCurrent().getHead() : null;
    if (headCommitId != null) {
      commits.add(new KeyedBinding(headCommitId, RefNodeKey.DEFAULT_REF_KEY));
    }
    return new Revelation(commits, RevealMode.SET, false, true);
  }

  @Override
  protected boolean isApplicableTo(@NotNull final RepositoryNode selection) {
    if (!super.isApplicableTo(selection)) {
      return false;
    }
    final BranchSelectionState branchSelection = selection.getBranchSelection();
    // Only tags, remotes, entries, HEAD or commits remain, since the base check already allows
    // exactly one kind.
    return !branchSelection.hasBranches();
  }
}
