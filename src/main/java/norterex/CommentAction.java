/*
 * Menu action built by getCommentsFor. Running it calls the provider's updateFor with the stored
 * commit and snapshot to set up the comment editor.
 */
package norterex;

class CommentAction
    extends UiAction
{
    final TextSource2 commit;
    final GitRepoSnapshot node;
    final BitbucketProvider2 provider;

    CommentAction(BitbucketProvider2 provider, String label, TextSource2 commit, GitRepoSnapshot node)
    {
        super(label);
        this.provider = provider;
        this.commit = commit;
        this.node = node;
    }

    @Override
    protected void executeAction()
    {
        provider.updateFor(commit, node);
    }
}
