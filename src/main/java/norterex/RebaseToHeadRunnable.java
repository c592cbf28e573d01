/*
 * Runs for RebaseToHeadAction after the extension check: unless the repository is excluded, it
 * takes the single selected commit and shows a confirmation dialog whose job performs the rebase.
 */
package norterex;

class RebaseToHeadRunnable implements Runnable {

    final RepoState repository;
    final CommitSelectionModel selection;
    final RebaseToHeadAction action;

    RebaseToHeadRunnable(RebaseToHeadAction action, RepoState repository, CommitSelectionModel commitModel) {
        this.action = action;
        this.repository = repository;
        this.selection = commitModel;
    }

    @Override
    public void run() {
        if (HgRepositoryStateCheck.isExcluded(repository, action.rebaseTarget)) {
            return;
        }

        // rebase onto selected revision
        TextSource2 headCommit = Assertions.checkNotNull(selection.getSingleCommit()).getRevision();
        CheckboxDialog dialog = new CheckboxDialog("Rebase to HEAD",
                "Should commits be rebased to HEAD?",
                "This will apply commits up to the selected one to HEAD, just like a sequence of " +
                        "cherry-pick && commit would do.",
                "Rebase to HEAD", false, null, action.rebaseTarget.getDialogParent());
        // The checkNotNull above relies on canRebase having required one selected entry; the job
        // receives that commit's revision.
        dialog.show(new RebaseToHeadJob(this, headCommit));
    }
}
