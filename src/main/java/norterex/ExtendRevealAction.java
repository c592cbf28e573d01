/*
 * Reveal action that extends the current reveal with the chosen commit instead of replacing it. It
 * reuses the base selection handling and adds a rule that exactly one commit must be selected.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ExtendRevealAction extends BaseRevealAction {
  ExtendRevealAction(@NotNull final FilterableItem repositoryModel,
                     @NotNull final GraphModel selectionModel,
                     @NotNull final CommitGraphView anchorResolver,
                     @NotNull final RevealSink commandSink,
                     @NotNull final RepositoryNode selection,
                     @NotNull final DialogParent revealContext) {
    super(repositoryModel, selectionModel, anchorResolver, commandSink, selection, revealContext);
  }

  @NotNull
  @Override
  protected Revelation createRevealCommand(@NotNull final TextSource2 commitId, @Nullable final NodeKey anchor) {
    return new Revelation(commitId, anchor, RevealMode.EXTEND);
  }

  @Override
  protected boolean isApplicableTo(@NotNull final RepositoryNode selection) {
    // The one-commit count is checked first, so the base kind checks run only for single-commit
    // selections.
    if (selection.getCommits(true).size() != 1) {
      return false;
    }

    return super.isApplicableTo(selection);
  }
}
