/*
 * Maps the MergeRunnerFactory callbacks onto concrete tasks. Each createFor method casts its
 * generic arguments to the GitHub-specific types and delegates to a matching create method, which
 * builds one task. Repository callbacks give a SingleTargetTask and branch callbacks a
 * TargetedRefreshTask. Node and path callbacks give a PullRequestRefreshTask, and request
 * callbacks give a PullRequestCommentAction2, while ref callbacks always throw. The two tasks
 * built with the factory itself receive the stored context, and the others take the context
 * argument of the call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ViewFactory implements MergeRunnerFactory {

  /**
   * TargetedRefreshTask and SingleTargetTask are given this context, while createPanel and the
   * node methods use their own context parameter instead.
   */
  private final ServiceContext context;
  /**
   * Passed as the first argument to each PullRequestCommentAction2 that createPanel builds.
   */
  private final GithubRepositoryHost modelFactory;

  public ViewFactory(ServiceContext context, GithubRepositoryHost modelFactory) {
    this.context = context;
    this.modelFactory = modelFactory;
  }

  public MergeRunner2 createPanel(@NotNull TextSource2 blameResult, @NotNull VersionRef versionRef, @NotNull String name, @NotNull GitRepoSnapshot repository, @NotNull RepositoryId repositoryId, @NotNull ServiceContext context, @NotNull ChangeListener8 changeListener, @NotNull DialogParent parent) {
    // The version reference is split into its index and its revision, and the repository,
    // repository id, change listener and parent are not passed on.
    return new PullRequestCommentAction2(modelFactory, context, blameResult, versionRef.getIndex(), versionRef.getRevision(), name);
  }

  public MergeRunner2 createTargetedTask(@NotNull TimedCommit commit, @NotNull String name, @NotNull GitRepoSnapshot repository, @NotNull RepositoryId repositoryId, @NotNull ChangeListener8 changeListener, @NotNull DialogParent parent) {
    return new TargetedRefreshTask(this, context, commit, name);
  }

  public MergeRunner2 createUnsupportedTask(@NotNull TimedCommit commit, @NotNull String name, @NotNull GitRepoSnapshot repository, @NotNull RepositoryId repositoryId, @NotNull ChangeListener8 changeListener, @NotNull DialogParent parent) {
    // Reached from createForRef, so any ref callback fails with RegistrationException before a
    // task exists.
    throw new RegistrationException();
  }

  public MergeRunner2 createSingleTargetTask(@NotNull TimedCommit commit, @NotNull GitRepoSnapshot repository, @NotNull RepositoryId repositoryId, @NotNull ChangeListener8 changeListener, @NotNull DialogParent parent) {
    return new SingleTargetTask(this, context, commit);
  }

  public MergeRunner2 createNodeTask(@NotNull GitHubPullRequestItem item, @Nullable String key, @NotNull GitRepoSnapshot repository, @NotNull ChangeListener8 changeListener, @NotNull ServiceContext context, @NotNull DialogParent parent) {
    // createNodeTask and createNodeTaskCopy build the same task from item, key and context, and
    // key may be null.
    return new PullRequestRefreshTask(item, key, context);
  }

  public MergeRunner2 createNodeTaskCopy(@NotNull GitHubPullRequestItem item, @Nullable String key, @NotNull GitRepoSnapshot repository, @NotNull ChangeListener8 changeListener, @NotNull ServiceContext context, @NotNull DialogParent parent) {
    return new PullRequestRefreshTask(item, key, context);
  }

  /**
   * The cast throws ClassCastException unless prItem is a GitHubPullRequestItem.
   */
  @Override
  public MergeRunner2 createForNode(@NotNull PrItem prItem, @Nullable String key, @NotNull GitRepoSnapshot repository, @NotNull ChangeListener8 changeListener, @NotNull ServiceContext context, @NotNull DialogParent parent) {
    return createNodeTaskCopy((GitHubPullRequestItem) prItem, key, repository, changeListener, context, parent);
  }

  @Override
  public MergeRunner2 createForPath(@NotNull PrItem prItem, @Nullable String key, @NotNull GitRepoSnapshot repository, @NotNull ChangeListener8 changeListener, @NotNull ServiceContext context, @NotNull DialogParent parent) {
    // This uses the same cast as createForNode, and the two differ only in which of the identical
    // builders they call.
    return createNodeTask((GitHubPullRequestItem) prItem, key, repository, changeListener, context, parent);
  }

  @Override
  public MergeRunner2 createForRepository(@NotNull PullRequestRecord record, @NotNull GitRepoSnapshot repository, @NotNull RepositoryIdentity repositoryId, @NotNull ChangeListener8 changeListener, @NotNull DialogParent parent) {
    // A ClassCastException follows unless record is a TimedCommit and repositoryId is a
    // RepositoryId.
    return createSingleTargetTask((TimedCommit) record, repository, (RepositoryId) repositoryId, changeListener, parent);
  }

  @Override
  public MergeRunner2 createForRef(@NotNull PullRequestRecord record, @NotNull String key, @NotNull GitRepoSnapshot repository, @NotNull RepositoryIdentity repositoryId, @NotNull ChangeListener8 changeListener, @NotNull DialogParent parent) {
    return createUnsupportedTask((TimedCommit) record, key, repository, (RepositoryId) repositoryId, changeListener, parent);
  }

  @Override
  public MergeRunner2 createForBranch(@NotNull PullRequestRecord record, @NotNull String key, @NotNull GitRepoSnapshot repository, @NotNull RepositoryIdentity repositoryId, @NotNull ChangeListener8 changeListener, @NotNull DialogParent parent) {
    return createTargetedTask((TimedCommit) record, key, repository, (RepositoryId) repositoryId, changeListener, parent);
  }

  @Override
  public MergeRunner2 createForRequest(@NotNull TextSource2 blameResult, @NotNull VersionRef versionRef, @NotNull String key, @NotNull GitRepoSnapshot repository, @NotNull RepositoryIdentity repositoryId, @NotNull ServiceContext context, @NotNull ChangeListener8 changeListener, @NotNull DialogParent parent) {
    // Only repositoryId needs a cast here, and the request's own context argument, not the stored
    // one, reaches createPanel.
    return createPanel(blameResult, versionRef, key, repository, (RepositoryId) repositoryId, context, changeListener, parent);
  }
}
