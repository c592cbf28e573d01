/*
 * Action offered when there is a head and the branch selection holds either a non-merge branch
 * with no tag, or a tag alone. It is enabled for a single branch or a single tag. When run, it
 * captures the refresher's root and delegates to CheckoutAction.checkout with a factory. For each
 * target, the factory resolves the target in the node's repository and returns a callback that
 * reveals it. The ForceBranchAnchorSetting value sets both the revealed key and the anchor flag.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;

import org.jetbrains.annotations.NotNull;

final class ResetToAction extends LogViewAction {
    /**
     * Static, so all instances share one property object; its value is read at each checkout, not
     * when the action is constructed.
     */
    private static final BooleanProperty forceAnchor = new ForceBranchAnchorSetting();
    private final ViewActionContext repository;
    private final SuppressionStore branchSource;
    private final StashSettingsProvider selection;
    private final BranchCallback callback;
    private final RevealAction2 refresher;

    public ResetToAction(
        @NotNull RepositoryNode context,
        @NotNull ViewActionContext repository,
        @NotNull SuppressionStore branchSource,
        @NotNull StashSettingsProvider selection,
        @NotNull BranchCallback callback,
        @NotNull RevealAction2 refresher
    ) {
        super(context);
        this.repository = repository;
        this.branchSource = branchSource;
        this.selection = selection;
        this.callback = callback;
        this.refresher = refresher;
        register();
    }

    protected boolean isAvailable(@NotNull RepositoryNode context) {
        if (context.getHead() == null) {
            return false;
        } else {
            final BranchSelectionState selection = context.getBranchSelection();
            final TreeItem2 localRef = selection.firstBranch();
            final RefItem remoteRef = selection.firstTag();
            // A branch counts only if no tag is also selected and it is not a merge; with no
            // branch, a tag on its own is enough.
            if (localRef != null) {
                return remoteRef == null && !localRef.isMerge();
            } else {
                return remoteRef != null;
            }
        }
    }

    protected boolean isEnabled(@NotNull RepositoryNode context) {
        final BranchSelectionState selection = context.getBranchSelection();
        return selection.hasSingleBranch() || selection.hasSingleTag();
    }

    protected void runOn(@NotNull RepositoryNode context) {
        final BranchSelectionState selection = context.getBranchSelection();
        // The root is captured before the checkout starts, so the later reveal uses the root as it
        // was when the action ran.
        Fingerprint root = refresher.getRoot();
        CheckoutAction.checkout(
            selection, repository, this.selection, callback, branchSource, (target, node) -> {
                final TextSource2 source = node.getGitRepo().resolve(target);
                final boolean anchor = forceAnchor.getValue();
                // Only a branch target gets a node key: its own name when the anchor setting is
                // on, otherwise BranchName.master. Non-branch targets get none.
                final BranchName branchName = target instanceof BranchName ? (anchor ? (BranchName) target : BranchName.master) : null;
                final NodeKey nodeKey = branchName != null ? RefNodeKey.fromRefName(branchName) : null;
                // The returned callback ignores its argument. It reveals in SET mode, passing true
                // and the anchor flag to Revelation and false to revealNode.
                return (refresh) -> refresher.revealNode(new Revelation(source, nodeKey, RevealMode.SET, true, anchor), false, root);
            }
        );
    }
}
