/*
 * UI action that opens the merge dialog for one merge request. It checks and stores everything a
 * merge needs. Most fields are package-visible because MergeRequestDispatch reads them from this
 * action when the dialog is confirmed, and builds the chosen operation from them.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class MergeRequestMergeAction extends UiAction {

    /**
     * Holds the merge request entry itself, not a repository; the dispatcher uses it for the merge
     * target and its commit ref.
     */
    final MergeRequestEntry repository;
    final PullRequestRef pullRequest;
    final GitRepoSnapshot client;
    final ChangeListener8 store;
    final ViewActionContext taskQueue;
    final ServiceContext config;
    /**
     * Only passed on to the merge dialog, so it stays private.
     */
    private final PageSource settings;
    final BranchCallback listener;

    public MergeRequestMergeAction(@NotNull MergeRequestEntry changeRequest, @NotNull PullRequestRef pullRequest, @NotNull GitRepoSnapshot client, @NotNull ViewActionContext taskQueue, @NotNull ChangeListener8 store, @NotNull ServiceContext config, @NotNull PageSource settings, @NotNull BranchCallback listener) {
        // Indices follow parameter order 0 to 7; every parameter is required.
        if (changeRequest == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        } else if (pullRequest == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 1));
        } else if (client == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 2));
        } else if (taskQueue == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 3));
        } else if (store == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 4));
        } else if (config == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 5));
        } else if (settings == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 6));
        } else if (listener == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 7));
        } else {
            this.repository = changeRequest;
            this.pullRequest = pullRequest;
            this.client = client;
            this.taskQueue = taskQueue;
            this.store = store;
            this.config = config;
            this.settings = settings;
            this.listener = listener;
            // The ellipsis marks that the action opens a dialog before doing anything.
            this.setName(DialogStrings.appendEllipsis("Merge Merge Request"));
        }
    }

    @Override
    protected void executeAction() {
        // One output source is created per run and shared by whichever operation the dialog leads
        // to.
        BaseOutputSource task = new BaseOutputSource("Merge Merge Request");
        DialogParent parent = this.taskQueue.getDialogParent();
        MergeRequestMergeDialog dialog = new MergeRequestMergeDialog(this.client, this.repository.getMergeRequest().getDescription(), this.settings, this.config.getStatusSink(), parent);
        // The dispatcher gets this action, the dialog and the same dialog parent, so its
        // operations report to the same window.
        dialog.show(new MergeRequestDispatch(this, dialog, parent, task));
    }
}
