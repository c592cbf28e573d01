/*
 * Adds a comment to the merge request that the selected change belongs to. With a commit reference
 * it posts a diff comment anchored on the merge request's commits; without one it posts a general
 * comment. The base class resolves the API client, and this class only implements the addComment
 * hook. Text, change context and commit reference are fixed at construction, so each run posts the
 * same text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GitLabCommentAction extends AbstractGitLabCommand
{
  /**
   * Supplies the per-repository entry that is searched for the merge request containing the change
   * context.
   */
  private final GitLabPullRequestProvider hostingService;
  private final TextSource2 context;
  /**
   * Nullable; when set, a diff comment is posted instead of a general one.
   */
  private final VersionRef comment;
  private final String text;

  public GitLabCommentAction(GitLabPullRequestProvider paramBitbucketHostingService, ServiceContext paramServiceContext, TextSource2 paramChangeContext, @Nullable VersionRef paramCommitRef, String paramString)
  {
    super(paramServiceContext);

    this.hostingService = paramBitbucketHostingService;
    this.context = paramChangeContext;
    this.comment = paramCommitRef;
    this.text = paramString;
  }

  @Override
  protected void addComment(@NotNull RepositoryRoot paramRepositoryHandle, @NotNull GitLabMergeRequestApi paramBitbucketMergeRequestApi, @NotNull ClientEnvironment paramRepositoryEnvironment, @NotNull OutputLineSink paramOutputSink, @NotNull PathChangeListener paramChangeListener, @NotNull ObjectConsumer paramRepositoryProvider, @NotNull ProgressMonitor paramProgressMonitor, @NotNull CancelToken paramCancelToken, @NotNull DialogParent paramDialogParent)
    throws NorteRexException
  {
    // findItem looks the change context up in the hosting service's entry for this repository; a
    // null result means the change belongs to no fetched merge request.
    if (paramRepositoryHandle == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));  if (paramBitbucketMergeRequestApi == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));  if (paramRepositoryEnvironment == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));  if (paramOutputSink == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));  if (paramChangeListener == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "4" }));  if (paramRepositoryProvider == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "5" }));  if (paramProgressMonitor == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "6" }));  if (paramCancelToken == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "7" }));  if (paramDialogParent == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "8" })); MergeRequestEntry localBitbucketMergeRequestEntry = 
      (MergeRequestEntry)MappedContext.findItem(this.context, (MappedContext) this.hostingService.getEntry(paramRepositoryHandle));
    if (localBitbucketMergeRequestEntry == null) {
      throw new NorteRexException("Can't add comment to plain commit.", "You have to fetch a merge request first, select the resulting merge commit and add comments there.");
    }

    if (this.comment != null) {
      GitRepositoryHandle localGitRepository = paramRepositoryEnvironment.getGitRepo();
      // The commit pair is derived from the change context and the local Git repository; the
      // cancel token lets the user stop this step.
      MergeRequestCommits localcommitsPair = MergeRequestCommits.fromMergeRequest(this.context, localGitRepository, paramCancelToken);
      paramBitbucketMergeRequestApi.addDiffComment(localBitbucketMergeRequestEntry
        .getMergeRequest(), localcommitsPair, this.comment, this.text);
    }
    else
      paramBitbucketMergeRequestApi.addComment(localBitbucketMergeRequestEntry.getMergeRequest(), this.text);
  }
}
