/*
 * Second step of RebaseAction: unless the repository state check excludes the repository, it picks
 * the revision to rebase onto and asks for confirmation in a CheckboxDialog. The RebaseJob it
 * passes carries that revision and the ref name selected in the log model.
 */
package norterex;

class RebaseRunnable implements Runnable {

    final RepoState repository;
    final CommitSelectionModel selection;
    final RebaseAction action;

    RebaseRunnable(RebaseAction action, RepoState repository, CommitSelectionModel commitModel) {
        this.action = action;
        this.repository = repository;
        this.selection = commitModel;
    }

    @Override
    public void run() {
        if (HgRepositoryStateCheck.isExcluded(repository, action.rebaseTarget)) {
            return;
        }

        // The bookmark-first order mirrors canRebase, so the checkNotNull calls below rely on that
        // check having passed.
        RepoSnapshot mode = selection.getMode();
        RefName rebaseTarget = action.rebaseOptions.getSelectedCommit();

        // rebase onto selected revision
        TextSource2 rebaseBase = mode.hasSingleBookmark()
                ? Assertions.checkNotNull(mode.requireSingleBookmark().getCommitInfo()).getRevision()
                : Assertions.checkNotNull(selection.getSingleCommit()).getRevision();
        CheckboxDialog dialog = new CheckboxDialog("Rebase HEAD to Selected Commit",
                RebaseAction.buildQuestionText(rebaseTarget),
                RebaseAction.buildDescriptionText(rebaseTarget),
                "Rebase HEAD to", false, null, action.rebaseTarget.getDialogParent());
        dialog.show(new RebaseJob(this, rebaseBase, rebaseTarget));
    }
}
