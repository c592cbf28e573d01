package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Declines a pull request on the Bitbucket Server, posting the optional comment first, and then
 * passes the change's repository on.
 */
class CommentAttachmentVisitor  extends AbstractBitbucketAction {
  private final PullRequestChangeEvent change;
  private final String label;

  public CommentAttachmentVisitor(@NotNull PullRequestChangeEvent change, @Nullable String label, ServiceContext context) {
    super(context);
    this.change = change;
    this.label = label;
  }

  @Override
  protected void perform(@NotNull RepositoryRoot repository, @NotNull StashClient visitor, @NotNull ClientEnvironment environment, @NotNull OutputLineSink outputSink,
                         @NotNull PathChangeListener changeListener, @NotNull ObjectConsumer repositoryConsumer, @NotNull ProgressMonitor progressMonitor, @NotNull CancelToken cancelToken, @NotNull DialogParent dialogParent) throws NorteRexException {
    StashCommitData details = this.change.getDetails();
    // A null label skips the labelled visit; the plain details visit below always runs.
    if (this.label != null) {
      visitor.createComment(this.label, null, details);
    }

    // The repository is handed to the consumer only after both visits have run.
    visitor.decline(details);
    repositoryConsumer.consume(this.change.getRepo());
  }
}
