package norterex;

/**
 * Menu action that opens the comment editor for one revision.
 */
class BitbucketServerAddCommentAction extends UiAction {
  final TextSource2 revision;
  final GitRepoSnapshot user;
  final BitbucketServerProvider provider;

  BitbucketServerAddCommentAction(BitbucketServerProvider provider, String title, TextSource2 revision, GitRepoSnapshot user) {
    super(title);
    this.provider = provider;
    this.revision = revision;
    this.user = user;
  }

  @Override
  protected void executeAction() {
    // The boolean result is ignored; when the revision no longer maps to the configuration nothing
    // opens.
    this.provider.updateFor(this.revision, this.user);
  }
}
