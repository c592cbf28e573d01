/*
 * Turns merge request review requests into runnable GitLab tasks. The generic MergeRunnerFactory
 * overrides cast their arguments to GitLab types and forward to typed creators. Those creators
 * choose the task: adding a comment, editing, replying, deleting, or acting on a merge request
 * entry. Edit, reply and delete tasks share the factory's own ServiceContext and a back-reference
 * to the factory. Add-comment and entry tasks take the context passed with the request.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DefaultActionFactory implements MergeRunnerFactory {

    /**
     * Service context given to edit, reply and delete tasks, in place of any context supplied with
     * a request.
     */
    private final ServiceContext context;
    /**
     * Pull request provider handed only to GitLabCommentAction when a new comment is created.
     */
    private final GitLabPullRequestProvider registry;

    public DefaultActionFactory(ServiceContext context, GitLabPullRequestProvider registry) {
        this.context = context;
        this.registry = registry;
    }

    public MergeRunner2 createAddCommentTask(@NotNull TextSource2 textSource, @NotNull VersionRef versionRef, @NotNull String text, @NotNull GitRepoSnapshot repository2 , @NotNull GitLabRepositoryId serviceId, @NotNull ServiceContext serviceContext, @NotNull ChangeListener8 listener, @NotNull DialogParent contextLinks) {
        // This creator uses the serviceContext argument, not the factory's field.
        return new GitLabCommentAction(registry, serviceContext, textSource, versionRef, text);
    }

    /**
     * The string named revisionId is stored as StringArgTask's text, and that task passes it to
     * editComment as the new comment body.
     */
    public MergeRunner2 createEditCommentTask(@NotNull Comment record, @NotNull String revisionId, @NotNull GitRepoSnapshot repository, @NotNull GitLabRepositoryId serviceId, @NotNull ChangeListener8 listener, @NotNull DialogParent contextLinks) {
        return new StringArgTask(this, this.context, record, revisionId);
    }

    /**
     * As with editing, the revisionId string becomes the reply text that BoundActionTask posts.
     */
    public MergeRunner2 createReplyTask(@NotNull Comment record, @NotNull String revisionId, @NotNull GitRepoSnapshot repository, @NotNull GitLabRepositoryId serviceId, @NotNull ChangeListener8 listener, @NotNull DialogParent contextLinks) {
        return new BoundActionTask(this, this.context, record, revisionId);
    }

    public MergeRunner2 createDeleteCommentTask(@NotNull Comment record, @NotNull GitRepoSnapshot repository, @NotNull GitLabRepositoryId serviceId, @NotNull ChangeListener8 listener, @NotNull DialogParent contextLinks) {
        return new SimpleActionTask(this, this.context, record);
    }

    /**
     * Builds the same MergeRequestTask as createNodeTask, so both entry paths behave identically.
     */
    public MergeRunner2 createNodeAction(@NotNull MergeRequestEntry entry, @Nullable String revisionId, @NotNull GitRepoSnapshot repository, @NotNull ChangeListener8 listener, @NotNull ServiceContext serviceContext, @NotNull DialogParent contextLinks) {
        return new MergeRequestTask(entry, revisionId, serviceContext);
    }

    public MergeRunner2 createNodeTask(@NotNull MergeRequestEntry entry, @Nullable String revisionId , @NotNull GitRepoSnapshot repository, @NotNull ChangeListener8 listener, @NotNull ServiceContext serviceContext, @NotNull DialogParent contextLinks) {
        return new MergeRequestTask(entry, revisionId, serviceContext);
    }
    
	@Override
	public MergeRunner2 createForPath(@NotNull PrItem node, @Nullable String revisionId, @NotNull GitRepoSnapshot diffArgs , @NotNull ChangeListener8 refresh, @NotNull ServiceContext context,
			@NotNull DialogParent linkResolver)
	{
        // Passing a PrItem that is not a MergeRequestEntry makes this cast throw
        // ClassCastException.
        return this.createNodeTask((MergeRequestEntry) node, revisionId, diffArgs, refresh, context, linkResolver);
	}

	@Override
	public MergeRunner2 createForNode(@NotNull PrItem node, @Nullable String revisionId, @NotNull GitRepoSnapshot diffArgs , @NotNull ChangeListener8 refresh, @NotNull ServiceContext context,
			@NotNull DialogParent linkResolver)
	{
        return this.createNodeAction((MergeRequestEntry) node, revisionId, diffArgs, refresh, context, linkResolver);
    }

	@Override
	public MergeRunner2 createForRepository(@NotNull PullRequestRecord record, @NotNull GitRepoSnapshot diffArgs , @NotNull RepositoryIdentity repositoryId, @NotNull ChangeListener8 refresh, @NotNull DialogParent linkResolver) {
        // Delete route. Both casts throw ClassCastException unless the record is a Comment and the
        // repository id is a GitLabRepositoryId.
        return this.createDeleteCommentTask((Comment) record, diffArgs, (GitLabRepositoryId) repositoryId, refresh, linkResolver);
    }

	@Override
	public MergeRunner2 createForRef(@NotNull PullRequestRecord record, @NotNull String revisionId, @NotNull GitRepoSnapshot diffArgs , @NotNull RepositoryIdentity repositoryId, @NotNull ChangeListener8 refresh, @NotNull DialogParent linkResolver) {
        // Reply route. The revisionId string is forwarded and ends up as the reply text.
        return this.createReplyTask((Comment) record, revisionId, diffArgs, (GitLabRepositoryId) repositoryId, refresh, linkResolver);
    }

	@Override
	public MergeRunner2 createForBranch(@NotNull PullRequestRecord record, @NotNull String revisionId, @NotNull GitRepoSnapshot diffArgs , @NotNull RepositoryIdentity repositoryId, @NotNull ChangeListener8 refresh, @NotNull DialogParent linkResolver) {
        // Edit route. The revisionId string is forwarded and ends up as the new comment body.
        return this.createEditCommentTask((Comment) record, revisionId, diffArgs, (GitLabRepositoryId) repositoryId, refresh, linkResolver);
    }

    @Override
    public MergeRunner2 createForRequest(@NotNull TextSource2 textSource, @NotNull VersionRef versionRef, @NotNull String commentId, @NotNull GitRepoSnapshot diffArgs , @NotNull RepositoryIdentity repositoryId, @NotNull ServiceContext context, @NotNull ChangeListener8 refresh, @NotNull DialogParent linkResolver)
    {
        // The parameter named commentId is passed as createAddCommentTask's text argument, so it
        // carries the body of the new comment.
        return this.createAddCommentTask(textSource, versionRef, commentId, diffArgs, (GitLabRepositoryId) repositoryId, context, refresh, linkResolver);
    }

}
