/*
 * Holds a commit and a repository snapshot. When executed, it passes them to the owning GitLab
 * provider's updateFor, which builds the add-comment editor page.
 */
package norterex;

class GitLabAddCommentAction extends UiAction {

  final TextSource2 commit;
  final GitRepoSnapshot node;
  final GitLabHostingProvider owner;

  GitLabAddCommentAction(
      GitLabHostingProvider provider,
      String actionName,
      TextSource2 commit,
      GitRepoSnapshot node) {
    super(actionName);
    owner = provider;
    this.commit = commit;
    this.node = node;
  }

  @Override
  protected void executeAction() {
    owner.updateFor(commit, node);
  }
}
