/*
 * A GitHub action whose addComment hook deletes the comment identified by the commit passed in at
 * construction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SingleTargetTask extends GitHubAction {

  final TimedCommit target;
  final ViewFactory factory;

  SingleTargetTask(ViewFactory factory, ServiceContext context, TimedCommit repositoryId) {
    super(context);
    this.factory = factory;
    // The constructor's repositoryId argument is the commit that is later handed to deleteComment.
    target = repositoryId;
  }

  @Override
  protected void addComment(@NotNull RepositoryRoot repository, @NotNull GitHubApi gitHubApi, @NotNull ClientEnvironment repositoryEnvironment, @NotNull OutputLineSink outputSink, @NotNull PathChangeListener changeListener, @NotNull ObjectConsumer repositoryConsumer, @NotNull ProgressMonitor progressMonitor, @NotNull CancelToken cancelToken, @NotNull DialogParent parent) throws ErrorCodeException {
    // Of all the hook's arguments, only gitHubApi is used.
    gitHubApi.deleteComment(target);
  }
}
