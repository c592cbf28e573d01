/*
 * Deletes one merge request comment. DefaultActionFactory creates it with the comment to remove,
 * and the overridden addComment hook passes that comment to the merge request API.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SimpleActionTask extends AbstractGitLabCommand {

    final Comment commentId;
    final DefaultActionFactory factory;

    SimpleActionTask(DefaultActionFactory factory, ServiceContext context, Comment record) {
        super(context);
        this.factory = factory;
        this.commentId = record;
    }

    @Override
    protected void addComment(@NotNull RepositoryRoot actionContext, @NotNull GitLabMergeRequestApi mergeApi, @NotNull ClientEnvironment gitDir, @NotNull OutputLineSink messageConsumer, @NotNull PathChangeListener linkActivation, @NotNull ObjectConsumer responseAction, @NotNull ProgressMonitor linkNavigator, @NotNull CancelToken controller, @NotNull DialogParent messageUi) {
        // The whole Comment object goes to deleteComment. No subtype cast is made here, unlike the
        // reply task.
        mergeApi.deleteComment(this.commentId);
    }

}
