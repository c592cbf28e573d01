/*
 * Maps generic merge-runner requests onto Bitbucket task objects. Each overridden create method
 * casts its record or identity to the Bitbucket type and delegates to a typed create method, which
 * builds the task; no task is run here. Edit, reply and delete tasks take this factory's
 * ServiceContext, while add and pull-request item tasks take the context passed in the call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BitbucketOperationFactory implements MergeRunnerFactory {
    /**
     * Handed only to comment-add tasks.
     */
    private final RefProvider repositoryProvider;
    private final ServiceContext settings;

    public BitbucketOperationFactory(ServiceContext settings, RefProvider provider) {
        this.settings = settings;
        this.repositoryProvider = provider;
    }

    /**
     * Uses the settings argument rather than the field and passes the provider on to the new
     * CommitCommentAction.
     */
    public MergeRunner2 createAddCommentTask(@NotNull TextSource2 fileViewerPane, @NotNull VersionRef context, @NotNull String commentFileContent, @NotNull GitRepoSnapshot repo, @NotNull BitbucketRepositoryId id, @NotNull ServiceContext settings, @NotNull ChangeListener8 handler, @NotNull DialogParent parent) {
        return new CommitCommentAction(fileViewerPane, context, commentFileContent, this.repositoryProvider, settings);
    }

    /**
     * Builds a BitbucketAddOperation, whose execute calls updateComment with target and subject.
     */
    public MergeRunner2 createEditCommentTask(@NotNull ReviewComment2 target, @NotNull String subject, @NotNull GitRepoSnapshot repo, @NotNull BitbucketRepositoryId id, @NotNull ChangeListener8 handler, @NotNull DialogParent parent) {
        return new BitbucketAddOperation(this, settings, target, subject);
    }

    /**
     * Builds a BitbucketRemoveOperation, whose execute calls replyToComment with target and
     * subject.
     */
    public MergeRunner2 createReplyTask(@NotNull ReviewComment2 target, @NotNull String subject, @NotNull GitRepoSnapshot repo, @NotNull BitbucketRepositoryId id, @NotNull ChangeListener8 handler, @NotNull DialogParent parent) {
        return new BitbucketRemoveOperation(this, settings, target, subject);
    }

    /**
     * Deletion goes through ReviewCommentOperation with the field's context.
     */
    public MergeRunner2 createDeleteCommentTask(@NotNull ReviewComment2 target, @NotNull GitRepoSnapshot repo, @NotNull BitbucketRepositoryId id, @NotNull ChangeListener8 handler, @NotNull DialogParent parent) {
        return new ReviewCommentOperation(this, this.settings, target);
    }

    /**
     * Both project methods build the same PullRequestItemOperation from item, group and the passed
     * context, so createForNode and createForPath yield equal tasks.
     */
    public MergeRunner2 createProjectOperation(@NotNull PullRequestItem user, @Nullable String group, @NotNull GitRepoSnapshot repo, @NotNull ChangeListener8 handler, @NotNull ServiceContext name, @NotNull DialogParent parent) {
        return new PullRequestItemOperation(user, group, name);
    }

    public MergeRunner2 createProjectOperationAlt(@NotNull PullRequestItem user, @Nullable String group, @NotNull GitRepoSnapshot repo, @NotNull ChangeListener8 handler, @NotNull ServiceContext name, @NotNull DialogParent parent) {
        return new PullRequestItemOperation(user, group, name);
    }

    /**
     * item must be a PullRequestItem, or the cast throws ClassCastException.
     */
    @Override
    public MergeRunner2 createForPath(@NotNull PrItem item, @Nullable  String group, @NotNull  GitRepoSnapshot repo, @NotNull  ChangeListener8 handler, @NotNull  ServiceContext context, @NotNull DialogParent parent) {
        return createProjectOperationAlt((PullRequestItem) item, group, repo, handler, context, parent);
    }

    @Override
    public MergeRunner2 createForNode(@NotNull PrItem item, @Nullable  String group, @NotNull  GitRepoSnapshot repo, @NotNull  ChangeListener8 handler, @NotNull  ServiceContext context, @NotNull DialogParent parent) {
        return createProjectOperation((PullRequestItem) item, group, repo, handler, context, parent);
    }

    /**
     * record must be a ReviewComment2 and id a BitbucketRepositoryId; this path yields the delete
     * task.
     */
    @Override
    public MergeRunner2 createForRepository(@NotNull  PullRequestRecord record, @NotNull GitRepoSnapshot repo, @NotNull RepositoryIdentity id, @NotNull ChangeListener8 handler, @NotNull  DialogParent parent) {
        return createDeleteCommentTask((ReviewComment2) record, repo, (BitbucketRepositoryId) id, handler, parent);
    }

    /**
     * Reply path: subject reaches replyToComment as its second argument.
     */
    @Override
    public MergeRunner2 createForRef(@NotNull  PullRequestRecord record, @NotNull  String subject, @NotNull  GitRepoSnapshot repo, @NotNull  RepositoryIdentity id, @NotNull  ChangeListener8 handler, @NotNull DialogParent parent) {
        return createReplyTask((ReviewComment2) record, subject, repo, (BitbucketRepositoryId) id, handler, parent);
    }

    /**
     * Edit path: subject reaches updateComment as its second argument through
     * BitbucketAddOperation.
     */
    @Override
    public MergeRunner2 createForBranch(@NotNull  PullRequestRecord record, @NotNull  String subject, @NotNull  GitRepoSnapshot repo, @NotNull  RepositoryIdentity id, @NotNull  ChangeListener8 handler, @NotNull DialogParent parent) {
        return createEditCommentTask((ReviewComment2) record, subject, repo, (BitbucketRepositoryId) id, handler, parent);
    }

    /**
     * Add path: only id is cast here, and the comment content and viewer pane go straight to
     * CommitCommentAction.
     */
    @Override
    public MergeRunner2 createForRequest(@NotNull  TextSource2 fileViewerPane, @NotNull  VersionRef context, @NotNull  String commentFileContent, @NotNull  GitRepoSnapshot repo, @NotNull  RepositoryIdentity id, @NotNull ServiceContext settings, @NotNull ChangeListener8 handler, @NotNull  DialogParent parent) {
        return createAddCommentTask(fileViewerPane, context, commentFileContent, repo, (BitbucketRepositoryId) id, settings, handler, parent);
    }

}
