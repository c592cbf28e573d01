/*
 * When the user confirms the create dialog, creates a GitLab merge request through the executor
 * callback, from the stored source branch into the target picked in the dialog.
 */
package norterex;

class IntegrationTask extends ConfirmOrDeclineAction {

    final MergeRequestProvider outer;
    final CreateMergeRequestDialog context;
    final TargetCallback executor;
    final BranchName sourceRef;

    IntegrationTask(MergeRequestProvider service, CreateMergeRequestDialog context, TargetCallback executor, BranchName sourceRef) {
        this.outer = service;
        this.context = context;
        this.executor = executor;
        this.sourceRef = sourceRef;
    }

    @Override
    protected void onConfirmed() {
        // The dialog values are read now, on confirmation, and captured by the lambda, which runs
        // whenever the runner invokes it.
        RepoRevisionKey target = this.context.getSelectedTarget();
        GitLabRepositoryId uuid = (GitLabRepositoryId) target.getRepo();
        BlockSplit titleAndDescription = this.context.splitTitleAndDescription();
        TargetCallback runner = this.executor;
        BranchName ref = this.sourceRef;

        runner.apply(uuid, (repository, repositoryId, environment, commandHandler, commandListener, taskContext, progress, cancelToken, parent) -> {
            if (ref == null) {
                throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 2));
            } else {
                GitLabMergeRequestApi api2 = (GitLabMergeRequestApi) AbstractGitLabCommand.createExecutor(true, outer.instrument, repository, (GitLabRepositoryId) repositoryId, parent).getFirst();
                // Both branches are sent by their bare remote names; the first part of the split
                // is the title and the second is the description.
                api2.createMergeRequest(uuid, target.getRevision().bareNameInRemote(), ref.bareNameInRemote(), (String) titleAndDescription.getFirst(), (String) titleAndDescription.getSecond());
            }
        });
    }
}
