/*
 * A GitHub action whose addComment hook adds a comment to the stored commit, using the label given
 * at construction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class TargetedRefreshTask extends GitHubAction {

  final TimedCommit target;
  final String key;
  final ViewFactory factory;

  TargetedRefreshTask(ViewFactory factory, ServiceContext context, TimedCommit target, String label) {
    super(context);
    this.factory = factory;
    this.target = target;
    // The label is kept under the name key and is passed unchanged as the comment argument.
    key = label;
  }

  @Override
  protected void addComment(@NotNull RepositoryRoot repository, @NotNull GitHubApi gitHubApi, @NotNull ClientEnvironment repositoryEnvironment, @NotNull OutputLineSink outputSink, @NotNull PathChangeListener changeListener, @NotNull ObjectConsumer repositoryConsumer, @NotNull ProgressMonitor progressMonitor, @NotNull CancelToken cancelToken, @NotNull DialogParent parent) {
    gitHubApi.addComment(target, key);
  }
}
