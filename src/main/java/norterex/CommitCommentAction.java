/*
 * Adds a comment with the given text to a Bitbucket pull request, but only when the source commit
 * maps to a fetched pull request. execute looks up the repository's mapped context through the
 * provider and finds the pull request item for the source. It then sends the comment through the
 * repository client together with the optional version reference.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitCommentAction extends BitbucketOperation
{
   private final TextSource2 source;
   /**
    * May be null; it is passed unchanged to createComment.
    */
   private final VersionRef version;
   private final String text;
   private final RefProvider provider;

   public CommitCommentAction(@NotNull TextSource2 source, @Nullable VersionRef version, @NotNull String text, RefProvider provider, ServiceContext context)
   {
      super(context);
      this.source = source;
      this.version = version;
      this.text = text;
      this.provider = provider;
   }

   @Override
   protected void execute(@NotNull RepositoryRoot repository, @NotNull BitbucketRepositoryClient gitHubAccessor,
                          @NotNull ClientEnvironment environment,
                          @NotNull OutputLineSink outputSink,
                          @NotNull PathChangeListener changeListener,
                          @NotNull ObjectConsumer repositoryConsumer,
                          @NotNull ProgressMonitor progressMonitor,
                          @NotNull CancelToken cancelToken,
                          @NotNull DialogParent dialogs)
      throws NorteRexException
   {
      MappedContext context = (MappedContext) provider.getEntry(repository);
      PullRequestItem pullRequestItem = (PullRequestItem) MappedContext.findItem(source, context);

      // A commit that has no pull request item cannot take a comment, so the action fails with a
      // message telling the user to fetch a pull request first and comment on its merge commit.
      if (pullRequestItem == null)
      {
         throw new NorteRexException("Can't add comment to plain commit.",
                                     "You have to fetch a pull request first, select the resulting merge commit and add comments there.");
      }
      else
      {
         gitHubAccessor.createComment(text, version, pullRequestItem.getPullRequest());
      }
   }
}
