/*
 * Base for actions that reveal a selected repository item in the commit graph by sending a
 * Revelation to a RevealSink. The static factories build the three concrete variants, which differ
 * in how createRevealCommand builds the command and in extra applicability checks. performOn picks
 * one selected item by a fixed precedence, revealNode turns it into an anchor and a commit id, and
 * revealCommit passes the subclass-built command to the sink. When a local branch and its tracked
 * branch point at different commits, a two-button dialog hands the choice to RevealChoiceCallback.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class BaseRevealAction extends ProjectActionBase<RepositoryNode> {
  private static final Logger2 LOG = LoggerFactory.getLogger("norterex.log.reveal");

  private final FilterableItem repositoryModel;
  private final GraphModel selectionModel;
  /**
   * Maps a selected tree item to the NodeKey used both as the reveal anchor and as the lookup key
   * for its commit id.
   */
  private final CommitGraphView anchorResolver;
  private final RevealSink commandSink;
  /**
   * Parent for the local-or-tracked choice dialog shown by revealNode.
   */
  private final DialogParent revealContext;

  public static UiAction createRevealAction(@NotNull final FilterableItem repositoryModel, RepositoryNode repositoryNode, final GraphModel selectionModel, final RevealSink commandSink, CommitGraphView anchorResolver, DialogParent revealContext) {
    // The factory takes the sink before the anchor resolver, while the constructor takes them the
    // other way round, so the arguments are reordered here.
    return new SetRevealAction(repositoryModel, selectionModel, anchorResolver, commandSink, repositoryNode, revealContext);
  }

  public static UiAction createCompareHeadAction(@NotNull final FilterableItem repositoryModel,
                                                          final RepositoryNode repositoryNode,
                                                          final GraphModel selectionModel,
                                                          final RevealSink commandSink,
                                                          CommitGraphView anchorResolver,
                                                          DialogParent revealContext) {
    final UiAction action
        = new CompareHeadRevealAction(repositoryModel, selectionModel, anchorResolver, commandSink,
                                      repositoryNode, revealContext, repositoryModel);
    action.setActionId(ActionIds.revealCommitWithHead);
    action.setName("Compare with HEAD");
    return action;
  }

  public static UiAction createCompareSelectedAction(@NotNull final FilterableItem repositoryModel,
                                                              final RepositoryNode repositoryNode,
                                                              final GraphModel selectionModel,
                                                              final RevealSink commandSink,
                                                              final CommitGraphView anchorResolver,
                                                              DialogParent revealContext) {
    final UiAction action =
        new ExtendRevealAction(repositoryModel, selectionModel, anchorResolver, commandSink, repositoryNode,
                               revealContext);
    action.setActionId(ActionIds.revealCommitExtend);
    action.setName("Compare with Selected Commit");
    return action;
  }

  BaseRevealAction(@NotNull final FilterableItem repositoryModel,
                   @NotNull final GraphModel selectionModel,
                   @NotNull final CommitGraphView anchorResolver,
                   @NotNull final RevealSink commandSink,
                   @NotNull final RepositoryNode repositoryNode,
                   @NotNull final DialogParent revealContext) {
    super(repositoryNode);
    this.repositoryModel = repositoryModel;
    this.selectionModel = selectionModel;
    this.anchorResolver = anchorResolver;
    this.commandSink = commandSink;
    this.revealContext = revealContext;
    // register runs before any subclass constructor body, so at this point subclass fields such as
    // headRepositoryModel are not yet assigned.
    register();
  }

  @Override
  protected boolean isApplicableTo(@NotNull final RepositoryNode selection) {
    // Both applicability checks require multi-select on the repository model and fail otherwise.
    if (!repositoryModel.isMultiSelect()) {
      return false;
    }

    // exactly one kind of item must be selected
    final BranchSelectionState branchSelection = selection.getBranchSelection();
    // Each present kind adds 1, so a selection with a branch and a tag gives 2 and is rejected,
    // while one with only tags gives 1 and is accepted.
    final int count = (branchSelection.hasBranches() ? 1 : 0) +
                      (branchSelection.hasTags() ? 1 : 0) +
                      (branchSelection.hasRemotes() ? 1 : 0) +
                      (branchSelection.hasEntries() ? 1 : 0) +
                      (branchSelection.isCompact() ? 1 : 0) +
                      (branchSelection.hasCommits() ? 1 : 0);
    return count == 1;
  }

  @Override
  protected boolean computeApplicable(@NotNull final RepositoryNode selection) {
    if (!repositoryModel.isMultiSelect()) {
      return false;
    }

    final BranchSelectionState branchSelection = selection.getBranchSelection();
    // Unlike isApplicableTo this accepts any mix, so a branch plus a tag passes here yet fails the
    // exactly-one rule.
    return branchSelection.hasBranches() ||
           branchSelection.hasTags() ||
           branchSelection.hasRemotes() ||
           branchSelection.hasEntries() ||
           branchSelection.isCompact() ||
           branchSelection.hasCommits();
  }

  @Override
  protected void performOn(@NotNull final RepositoryNode selection) {
    final BranchSelectionState branchSelection = selection.getBranchSelection();

    // Precedence is branch, then tag, then remote, then commit, then entry; the first non-null
    // item wins and the rest are ignored.
    final RefItem ref = branchSelection.firstBranch();
    if (ref != null) {
      revealNode(ref);
      return;
    }

    final RefItem secondaryRef = branchSelection.firstTag();
    if (secondaryRef != null) {
      revealNode(secondaryRef);
      return;
    }

    final CommitInfo commit = branchSelection.firstRemote();
    if (commit != null) {
      revealNode(commit);
      return;
    }

    final StashItem stash = branchSelection.firstCommit();
    if (stash != null) {
      revealNode(stash);
      return;
    }

    final MarkedItem marked = branchSelection.firstEntry();
    if (marked != null) {
      revealNode(marked);
      return;
    }

    // Reaching here means none of the items was set, which only a HEAD selection may leave.
    Assertions.check(branchSelection.isCompact());
    // HEAD is read from the node cache; with no cache, or no HEAD commit, nothing is revealed.
    final GraphLogModel model = repositoryModel.getNodeCache();
    if (model == null) {
      return;
    }

    final TextSource2 commitId = model.getCurrent().getHead();
    if (commitId != null) {
      // A HEAD selection has no tree item to resolve, so the default ref key serves as the anchor.
      revealCommit(commitId, RefNodeKey.DEFAULT_REF_KEY);
    }
  }

  private void revealNode(final TreeItem2 item) {
    // Without a current graph or log refs there is no state to resolve the anchor against, so the
    // call does nothing.
    final GraphLogModel graph = selectionModel.getCurrent();
    final LogRefs logRefs = repositoryModel.getLogRefs();
    if (graph == null || logRefs == null) {
      return;
    }

    final NodeKey anchor = anchorResolver.toRef(item);
    // The ref index is built from the graph's current state, and current.getKey below uses it to
    // map the anchor to a commit id.
    final RefIndex current = logRefs.createState(graph.getCurrent());
    if (item instanceof RefItem) {
      final RefItem refItem = (RefItem) item;
      final BranchName trackingBranch = refItem.getTrackedBranch();
      final CommitRefProvider localRef = refItem.getRefPointer();
      final TextSource2 trackedCommitId = refItem.getTrackingDetails();
      // local and tracked branch point to different commits: let the user choose
      if (trackingBranch != null && trackedCommitId != null && !Objects.equals(localRef.getCommitId(), trackedCommitId)) {
        // The primary button reveals the local branch's commit and the secondary one the tracked
        // commit; both use the same anchor.
        new TwoButtonDialog(getName(), "Do you want to reveal the local or the tracked branch?",
                            "Select whether to reveal '" + localRef.getRef().getTitle() + "' or '" + trackingBranch.getTitle() + "'.",
                            "Reveal Local", "Reveal Tracked",
                            true, false, revealContext).show(
            new RevealChoiceCallback(this, localRef, anchor, trackedCommitId));
        return;
      }
    }

    // Reached for non-ref items and for refs whose tracking data is missing or points at the local
    // commit.
    final TextSource2 commitId = current.getKey(anchor);
    if (commitId == null) {
      // An anchor with no commit in the current index is logged and nothing is sent.
      LOG.error("Unknown commit for anchor '" + anchor + "'");
      return;
    }
    revealCommit(commitId, anchor);
  }

  /**
   * Shared entry point for performOn, revealNode and RevealChoiceCallback; the subclass builds the
   * command and it goes straight to the sink.
   */
  final void revealCommit(@NotNull final TextSource2 commitId, @Nullable final NodeKey anchor) {
    commandSink.accept(createRevealCommand(commitId, anchor));
  }

  @NotNull
  protected abstract Revelation createRevealCommand(@NotNull final TextSource2 commitId, @Nullable final NodeKey anchor);
}
