/*
 * Menu action for one commit row. Running it asks the owning GitHubService to open the add-comment
 * dialog for that commit and repository snapshot.
 */
package norterex;

class GitHubAddCommentAction extends UiAction {
  final TextSource2 commit;
  final GitRepoSnapshot repository;
  final GitHubService owner;

  GitHubAddCommentAction(GitHubService owner, String title, TextSource2 commit, GitRepoSnapshot repository) {
    super(title);
    this.owner = owner;
    this.commit = commit;
    this.repository = repository;
  }

  @Override
  protected void executeAction() {
    this.owner.updateFor(this.commit, this.repository);
  }
}
