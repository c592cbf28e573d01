/*
 * Edits an existing merge request comment. DefaultActionFactory creates it with the comment and
 * the replacement text, and the overridden addComment hook sends both to the merge request API.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class StringArgTask extends AbstractGitLabCommand {

    final Comment commentId;
    final  String text;
    final DefaultActionFactory factory;

    StringArgTask(DefaultActionFactory factory, ServiceContext context, Comment record, String text) {
        super(context);
        this.factory = factory;
        this.commentId = record;
        this.text = text;
    }

    @Override
    protected void addComment(@NotNull RepositoryRoot actionContext, @NotNull GitLabMergeRequestApi mergeApi, @NotNull ClientEnvironment gitDir, @NotNull OutputLineSink messageConsumer, @NotNull PathChangeListener linkActivation, @NotNull ObjectConsumer responseAction, @NotNull ProgressMonitor linkNavigator, @NotNull CancelToken controller, @NotNull DialogParent messageUi) {
        // The comment object and the stored text go to editComment together. No FileComment cast
        // is needed, so any Comment subtype is accepted.
        mergeApi.editComment(this.commentId, this.text);
    }

}
