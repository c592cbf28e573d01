/*
 * Replies to a file-level discussion on a GitLab merge request. DefaultActionFactory builds it
 * from a comment and the reply text, and the overridden addComment hook sends the reply through
 * the merge request API it is given.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class BoundActionTask extends AbstractGitLabCommand {

    final Comment commentId;
    final  String text;
    final DefaultActionFactory factory;

    BoundActionTask(DefaultActionFactory factory, ServiceContext context, Comment record, String text) {
        super(context);
        this.factory = factory;
        this.commentId = record;
        this.text = text;
    }

    @Override
    protected void addComment(@NotNull RepositoryRoot actionContext, @NotNull GitLabMergeRequestApi mergeApi, @NotNull ClientEnvironment gitDir, @NotNull OutputLineSink messageConsumer, @NotNull PathChangeListener linkActivation, @NotNull ObjectConsumer responseAction, @NotNull ProgressMonitor linkNavigator, @NotNull CancelToken controller, @NotNull DialogParent messageUi) {
        // The stored comment must be a FileComment. Any other Comment subtype makes this cast
        // throw ClassCastException before anything is sent. The comment's revision and path select
        // the discussion that receives the reply.
        FileComment record = (FileComment) this.commentId;
        mergeApi.replyToDiscussion(record.getRevision(), record.getPath(), this.text);
    }

}
