/*
 * Holds what the worktree job needs. Once the dialog is confirmed, it queues a WorktreeCreationJob
 * for the head snapshot on the action's task queue under the output title "Add Worktree". The
 * field named branch holds the selected repository.
 */
package norterex;

class CreateWorktreeTask extends ConfirmOrDeclineAction {
    final GitRepoSnapshot         entry;
    final CreateWorktreeDialog     dialog;
    final Repository         branch;
    final CreateWorktreeAction action;

    CreateWorktreeTask(CreateWorktreeAction action, GitRepoSnapshot branchEntry, CreateWorktreeDialog dialog, Repository selectedRepository) {
        super();
        this.action = action;
        this.entry = branchEntry;
        this.dialog = dialog;
        this.branch = selectedRepository;
    }

    @Override
    protected void onConfirmed() {
        WorktreeCreationJob job = new WorktreeCreationJob(this, entry);
        action.context.getTaskQueue().execute(job, new BaseOutputSource("Add Worktree"));
    }
}
