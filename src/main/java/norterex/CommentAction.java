package norterex;

/**
 * Menu action that opens the add-comment editor for one commit; it does nothing if no matching
 * pull request remains.
 */
class CommentAction
    extends UiAction
{
    final TextSource2 commit;
    final Repository2 node;
    final BitbucketProvider2 provider;

    CommentAction(BitbucketProvider2 provider, String label, TextSource2 commit, Repository2 node)
    {
        super(label);
        this.provider = provider;
        this.commit = commit;
        this.node = node;
    }

    @Override
    protected void executeAction()
    {
        // The return value is ignored, so a refused dialog opens nothing and shows no message.
        provider.updateFor(commit, node);
    }
}
