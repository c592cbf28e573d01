/*
 * View action that starts adding a branch for the repository selected in a stash view model.
 * performOn checks the repository and its head. start then gives the context's task queue a
 * BranchAddSession as its runner, built from the repository, context, queue, optional start point
 * and callbacks. The two callbacks are stored at construction only to be passed on.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitFilterRunner extends AbstractRepoTask {
    private final StashSettingsProvider callback;
    private final BranchCallback completion;

    /**
     * Only the two callbacks are null-checked here; repository, start point and context are not.
     */
    public static void start(RepositoryRoot repository, @Nullable Pathed startPoint, ViewActionContext context, @NotNull StashSettingsProvider settingsProvider, @NotNull BranchCallback branchCallback) {
        if (settingsProvider == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{3}));
        } else if (branchCallback == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{4}));
        } else {
            TaskQueue queue = context.getTaskQueue();
            queue.setRunner(new BranchAddSession(repository, context, queue, startPoint, settingsProvider, branchCallback));
        }
    }

    public CommitFilterRunner(@NotNull StashViewModel request, @NotNull ViewActionContext context, @NotNull StashSettingsProvider settingsProvider, @NotNull BranchCallback branchCallback) {
        super(request, context);
        if (request == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{0}));
        } else if (context == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{1}));
        } else if (settingsProvider == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{2}));
        } else if (branchCallback == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{3}));
        } else {
            this.callback = settingsProvider;
            this.completion = branchCallback;
            // Registers only after both callbacks are stored, so a registered action has them.
            this.register();
        }
    }

    @Override
    protected boolean isApplicableTo(@NotNull StashViewModel request) {
        if (request == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{0}));
        } else {
            // Applicable only when the model reports a single selection.
            return request.getSingleSelection() != null;
        }
    }

    @Override
    protected boolean computeApplicable(@NotNull StashViewModel request) {
        if (request == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{0}));
        } else {
            // A folder only selection (the directories view has focus) passes only if its node is
            // a file.
            ProjectNode node = request.findFocusedNode();
            // When the model is not busy the result is true. While it is busy, the result is true
            // only if a focused node exists and its file is a regular file.
            return !request.isBusy() || node != null && node.getFile().isFile();
        }
    }

    @Override
    protected void performOn(@NotNull StashViewModel request) {
        if (request == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{0}));
        } else {
            // checkNotNull makes a missing selection fail here rather than later.
            RepoScanner2 repository = Assertions.checkNotNull(request.getSingleSelection());
            if (RepositoryAction.checkRepositoryAndHead(repository, BranchStrings.getAddBranchText(), this.context.getDialogParent())) {
                // A null start point goes into the session. If the repository check fails, nothing
                // starts.
                start(repository, null, this.context, this.callback, this.completion);
            }

        }
    }
}
