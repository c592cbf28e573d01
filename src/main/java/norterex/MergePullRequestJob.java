/*
 * User action that merges a pull request. When executed, it asks through MergeTypeDialog where to
 * merge, and the dialog's confirmation hands this job to MergeDispatchAction, which reads the
 * stored fields to build the job it queues.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class MergePullRequestJob extends UiAction {

    /**
     * Read directly by MergeDispatchAction: parent is the pull request event, environment the
     * snapshot, settings the change listener, repository the service context and listener the
     * branch callback.
     */
    final PullRequestChangeEvent parent;
    final GitRepoSnapshot environment;
    final ViewActionContext host;
    final ChangeListener8 settings;
    final ServiceContext repository;
    final BranchCallback listener;

    public MergePullRequestJob(@NotNull PullRequestChangeEvent param1PullRequestRef, @NotNull GitRepoSnapshot param1Repository2, @NotNull ViewActionContext param1ActionContext2, @NotNull ChangeListener8 param1ChangeListener8, @NotNull ServiceContext param1ServiceContext2, @NotNull BranchCallback param1BranchCallback) {
        if (param1PullRequestRef == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));  if (param1Repository2 == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));  if (param1ActionContext2 == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));  if (param1ChangeListener8 == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));  if (param1ServiceContext2 == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "4" }));  if (param1BranchCallback == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "5" }));  this.parent = param1PullRequestRef;
        this.environment = param1Repository2;
        this.host = param1ActionContext2;
        this.settings = param1ChangeListener8;
        this.repository = param1ServiceContext2;
        this.listener = param1BranchCallback;
        // The displayed name is the literal text passed through appendEllipsis.
        setName(DialogStrings.appendEllipsis("Merge Pull Request"));
    }


    @Override
    protected void executeAction() {
        // A new output source is made on each execution and serves as the job name for whichever
        // job the dispatch queues.
        BaseOutputSource baseOutputSource = new BaseOutputSource("Merge Pull Request");
        DialogParent dialogParent = this.host.getDialogParent();
        // The service context's status sink serves as the dialog's window-state provider.
        MergeTypeDialog mergeTypeDialog = new MergeTypeDialog(this.repository.getStatusSink(), dialogParent);
        mergeTypeDialog.show(new MergeDispatchAction(this, mergeTypeDialog, dialogParent, baseOutputSource));
    }
}
