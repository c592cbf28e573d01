/*
 * Reveal action that replaces the current reveal with the chosen commit and its anchor, built by
 * the createRevealAction factory. It adds no rules to the base applicability checks, so exactly
 * one kind of item must be selected.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SetRevealAction extends BaseRevealAction {
  SetRevealAction(@NotNull final FilterableItem repositoryModel,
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
    return new Revelation(commitId, anchor, RevealMode.SET);
  }
}
