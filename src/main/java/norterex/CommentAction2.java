/*
 * Runs when the user confirms the comment dialog. It reads the chosen repository and typed text
 * from the page and queues a background MergeOperation4 whose runner is a CommentSubmitter,
 * labelled "Add Comment" in the output.
 */
package norterex;

class CommentAction2 extends ConfirmedAction {
  final CommentEditorPage dialog;
  final GitRepoSnapshot session;
  final TextSource2 commit;
  final DialogParent dialogParent;
  final GitHubService owner;

  /**
   * Wires the comment dialog to the submission step. The DialogParent is stored in the field named
   * dialogParent.
   */
  CommentAction2(GitHubService owner, CommentEditorPage dialog, GitRepoSnapshot session, TextSource2 commit, DialogParent repository) {
    super();
    this.owner = owner;
    this.dialog = dialog;
    this.session = session;
    this.commit = commit;
    this.dialogParent = repository;
  }

  @Override
  protected void onConfirmed() {
    RepositoryId repositoryId = (RepositoryId)this.dialog.getSelectedRepo();
    String text = this.dialog.getText();
    // The comment text is read once at confirmation and handed to CommentSubmitter as a plain
    // string, so the submitted text is fixed at this point.
    this.owner.executor.getTaskQueue().execute(new MergeOperation4(this.session, repositoryId, new CommentSubmitter(this, text), this.owner.getCurrentPage(), this.dialogParent), new BaseOutputSource("Add Comment"));
  }
}
