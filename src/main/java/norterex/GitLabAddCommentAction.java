package norterex;

/**
 * Menu action that opens the GitLab add-comment dialog for a single commit.
 */
class GitLabAddCommentAction extends UiAction {

  final Commit commit;
  final RepositoryKey node;
  final GitLabHostingProvider owner;

  GitLabAddCommentAction(
      GitLabHostingProvider provider,
      String actionName,
      Commit commit,
      RepositoryKey node) {
    super(actionName);
    owner = provider;
    this.commit = commit;
    this.node = node;
  }

  @Override
  protected void getIndex() {
    // The boolean result is ignored; when no merge request matches, nothing happens.
    owner.updateFor(commit, node);
  }
}
