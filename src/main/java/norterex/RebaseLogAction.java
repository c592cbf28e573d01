/*
 * Toolbar action, created with the flag true, that rebases the commit from a repository node's
 * collapsed details onto the node's head. It uses git.rebase.log output patterns built from the
 * repository's suppression store. The base class passes a RepoView to isRebaseApplicable and
 * applyRebase, and each casts it to RepositoryNode. onShow retitles the action from the graph's
 * selected ref.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RebaseLogAction extends RebaseToolbarAction
  {
  private final ViewActionContext repository;
  private final CommitGraphView refCache;
  private final RangeLookup uiContext;
  private final PageSource listener;
  private final BranchCallback settings;

  public RebaseLogAction(@NotNull ViewActionContext repository, @Nullable UiAction disconnectedIcon, @Nullable UiAction noChangeIcon, @Nullable UiAction loading, @Nullable UiAction minimizeIcon, @NotNull BranchCallback settings, @NotNull CommitGraphView refCache, @NotNull RangeLookup uiContext, @NotNull PageSource listener)
    {
    super(true,repository,disconnectedIcon,noChangeIcon,loading,minimizeIcon,settings);
    this.repository= repository;
    this.refCache= refCache;
    this.uiContext= uiContext;
    this.listener= listener;
    this.settings= settings;
    }

  protected boolean isRebasable(@NotNull RepositoryNode root)
    {
    ItemDetails details= root.getDetails(false);
    return root.getHead() != null && details != null && !details.isExpanded();
    }

  protected void performRebase(@NotNull GitRepoSnapshot branch, @NotNull RepositoryNode root)
    {
    // checkNotNull assumes isRebasable already found details for this node.
    ItemDetails details= Assertions.checkNotNull(root.getDetails(false));
    TextSource2 commit= details.getCommit();
    // Details without a commit leave nothing to rebase, so the method returns without doing
    // anything.
    if(commit == null)
      return;
    OutputPatterns patterns=OutputPatterns.forMerge("git.rebase.log",repository.getSuppressionStore());
    RebaseActions.rebaseCommit(commit,root.getHead(),uiContext,listener,settings,repository,patterns);
    }

  @Override
  public void onShow(@NotNull RepoView event)
    {
    super.onShow(event);
    // The title follows the graph's selected ref and is recomputed on every show.
    setTitle(DialogStrings.appendEllipsis(RebaseActions.describeRebaseHead(refCache.getSelectedRef())));
    }

  @Override
  protected boolean isRebaseApplicable(@NotNull RepoView event)
    {
    return isRebasable((RepositoryNode)event);
    }

  @Override
  protected void applyRebase(@NotNull GitRepoSnapshot branch, @NotNull RepoView event)
    {
    performRebase(branch,(RepositoryNode)event);
    }
  }
