/*
 * Opens the selected branch, tag or stash in the log by building a node key for it and dispatching
 * a change at the repository root. contextChanged switches the label to "Show Content in Log" when
 * the action is visible and a stash is selected. Otherwise it restores the last title given
 * through setName. computeApplicable requires exactly one kind to be present, while isApplicableTo
 * requires a single item of one kind.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ShowContentAction extends AbstractRepoTask {
    private final ChangeListener6 dispatcher;

    /**
     * Holds the last title passed to setName, which contextChanged restores; it is null until
     * setName is first called.
     */
    private String defaultTitle;

    /**
     * register() runs last so that the setName override below already sees the dispatcher
     * assigned.
     */
    public ShowContentAction(@NotNull ChangeListener6 dispatcher, @NotNull StashViewModel request, @NotNull ViewActionContext context) {
        super(request, context);
        this.dispatcher = dispatcher;
      
        register();
    }

    @Override
    public void setName(final String title) {
        this.defaultTitle = title;
      
        super.setName(title);
    }

    @Override
    public void contextChanged() {
        super.contextChanged();
      
        if (isVisible() && getContext().getBranchSelection().firstCommit() != null) {
            // Calling super.setName directly keeps defaultTitle holding the caller's title rather
            // than this label.
            super.setName("Show Content in Log");
        } else {
            super.setName(this.defaultTitle);
        }
    }

    // Exactly one of local branch, remote branch or stash must be selected.
    protected boolean computeApplicable(@NotNull StashViewModel request) {
        final BranchSelectionState branchSelection = request.getBranchSelection();
        // Counts how many kinds are present; a branch and a tag together give 2, which makes the
        // action not applicable.
        int isSelected = 0;
        if (branchSelection.firstBranch() != null) {
            isSelected++;
        }
        if (branchSelection.firstTag() != null) {
            isSelected++;
        }
        if (branchSelection.firstCommit() != null) {
            isSelected++;
        }
        return isSelected == 1;
    }

    protected boolean isApplicableTo(@NotNull StashViewModel request) {
        final BranchSelectionState branchSelection = request.getBranchSelection();
        return branchSelection.hasSingleBranch() || branchSelection.hasSingleTag() || branchSelection.hasSingleCommit();
    }

    protected void performOn(@NotNull StashViewModel request) {
        final BranchSelectionState branchSelection = request.getBranchSelection();
        final RefItem localRef = branchSelection.firstBranch();
        final RefItem remoteRef = branchSelection.firstTag();
        final StashItem stash = branchSelection.firstCommit();

        final NodeKey nodeKey;
        if (localRef != null) {
            // The checks run in the order branch, tag, stash, so a branch wins if more than one
            // kind is present.
            nodeKey = RefNodeKey.fromRefName(localRef.getBranch());
        } else if (remoteRef != null) {
            nodeKey = RefNodeKey.fromRefName(remoteRef.getBranch());
        } else if (stash != null) {
            nodeKey = StashRef.fromStashEntry(stash.getStash());
        } else {
            // With nothing selected, nothing is dispatched.
            return;
        }

        // The pair has no first element and carries only the node key.
        final ResultPair result = new ResultPair(null, nodeKey);

        // The dispatch targets the root path of the selection's repository and uses the context's
        // task queue and EDT holder.
        dispatcher.onChange(new RepoPath(branchSelection.requireRepo(), UnixPath.ROOT), result, context.getTaskQueue(), context.getEdtHolder());
    }
}
