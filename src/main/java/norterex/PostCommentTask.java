/*
 * Runs when the add-comment editor is confirmed. It reads the selected repository and typed text
 * from the session, wraps a commit comment request in a MergeOperation4, and queues it on the
 * executor's task queue under the output label "Add Comment".
 */
package norterex;

class PostCommentTask
    extends ConfirmOrDeclineAction
{
    final CommentEditorPage session;
    final GitRepoSnapshot node;
    final TextSource2 commit;
    final DialogParent context;
    final BitbucketProvider2 provider;

    PostCommentTask(
        BitbucketProvider2 service,
        CommentEditorPage session,
        GitRepoSnapshot node,
        TextSource2 commit,
        DialogParent context)
    {
        this.provider = service;
        this.session = session;
        this.node = node;
        this.commit = commit;
        this.context = context;
    }

    @Override
    protected void onConfirmed()
    {
        // The selected repository must be a Bitbucket repository id, or the cast fails.
        BitbucketRepositoryId id = (BitbucketRepositoryId)session.getSelectedRepo();
        String comment = session.getText();
        CommitCommentAction operation = new CommitCommentAction(commit, null, comment, provider.connector, provider.settings);
        MergeOperation4 task = new MergeOperation4(node, id, operation, provider.getCurrentPage(), context);
        provider.executor.getTaskQueue().execute(task, new BaseOutputSource("Add Comment"));
    }
}
