package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Action that ignores the repository arguments and only hands the stored revision to the visitor
 * it is given.
 */
class NodeVisitorAdapter extends AbstractBitbucketAction {
  final AbstractRevision accept;
  final BitbucketActionFactory factory;

  NodeVisitorAdapter(BitbucketActionFactory factory, ServiceContext context, AbstractRevision revision) {
    super(context);
    this.factory = factory;
    this.accept = revision;
  }

  @Override
  protected void perform(@NotNull RepositoryRoot repository, @NotNull StashClient visitor, @NotNull ClientEnvironment environment, @NotNull OutputLineSink outputSink,
                         @NotNull PathChangeListener changeListener, @NotNull ObjectConsumer repositoryConsumer, @NotNull ProgressMonitor progressMonitor, @NotNull CancelToken cancelToken, @NotNull DialogParent dialogParent) {
    // The revision fixed at construction is the only thing visited; every other parameter is
    // unused here.
    visitor.deleteComment(this.accept);
  }
}
