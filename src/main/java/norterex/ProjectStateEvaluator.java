/*
 * Background updater that recomputes a repository's branch tracking state and tracking graph and
 * stores them in a StateEntry. It compares the modification times of HEAD, FETCH_HEAD and the
 * newest file under refs with those stored from the previous run to decide whether to re-evaluate.
 * Only VALID snapshots count as relevant. The base-class hooks createEmptyState, isStateRelevant
 * and updateState delegate to the typed methods here. TrackingCallback lets the graph builder
 * reach the resolver field.
 */
package norterex;

import java.io.File;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Background worker for the project state cache, which computes
 * the tracking state for a repository.
 */
final class ProjectStateEvaluator extends ProjectStateUpdater {

  /**
   * As a static final, the property is read once when the class is initialized, and later changes
   * to it are not seen.
   */
  public static final boolean determinePushedCommits = new DeterminePushedCommitsProperty().getValue();

  final CommitResolver resolver;
  private final StateCache stateCache;
  private final EnvironmentFactory environmentFactory;
  /**
   * Copied from StateCache when the task is created; TrackingGraph.build receives depth + 1.
   */
  private final int depth;

  /**
   * The state argument is ignored; relevance depends only on the snapshot mode.
   */
  protected boolean checkPreconditions(GitRepoSnapshot repo, RepoModel state) {
    return repo.getMode() == ValidityStatus.VALID;
  }

  public ProjectStateEvaluator(
          @NotNull CommitResolver resolver,
          @NotNull ItemSource4 repositoryManager,
          @NotNull StateCache stateCache,
          @NotNull EnvironmentFactory environmentFactory,
          int depth
  ) {
    super(stateCache, repositoryManager);

    this.resolver = resolver;
    this.stateCache = stateCache;
    this.environmentFactory = environmentFactory;
    this.depth = depth;
  }

  protected StateEntry syncStates() {
    return new StateEntry();
  }

  protected boolean evaluate(
          GitRepoSnapshot repo,
          StateEntry state,
          CancelToken cancel
  ) throws NorteRexException {
    // Values stored by the previous update; a fresh StateEntry holds 0 for each.
    final long oldHeadModified = state.getHeadModified();
    final long oldFetchHeadModified = state.getFetchHeadModified();
    final long oldRefsModified = state.getRefsModified();

    final File gitDir = GitRepositoryHandle.getAdminDir(repo.getDirectory());
    // File.lastModified returns 0 for a missing file, so a repository without FETCH_HEAD reports 0
    // for it.
    final long headModified = new File(gitDir, "HEAD").lastModified();
    final long fetchHeadModified = new File(gitDir, "FETCH_HEAD").lastModified();
    final long refsModified = latestRefModified(gitDir);

    if (headModified == oldHeadModified
            && fetchHeadModified == oldFetchHeadModified
            && refsModified == oldRefsModified
            && Objects.equals(resolver, state.getResolved())) {
      // Evaluation is still up-to-date
      return false;
    } else {
      BranchName resolved = null;
      RefSource repository = null;
      BranchTrackingState tracking = null;
      TrackingGraph graph = null;
      final long start;
      final long startEvaluation;
      try (ClientEnvironment env = environmentFactory.createClientEnvironment(repo)) {
        if (env.isValidRepository()) {
          final GitRepositoryHandle repo5 = env.getGitRepo();
          // If the HEAD resolved now differs from the snapshot's source info, nothing is stored
          // and false is returned; the entry keeps its old values, and the try block still closes
          // env.
          if (!Objects.equals(repo5.resolveHead(), repo.getSourceInfo())) {
            // Stored HEAD does not match the expected one
            return false;
          }

          start = System.currentTimeMillis();
          // A null head ref is replaced by BranchName.head so BranchTrackingState.create always
          // receives a branch.
          BranchName local = env.getGitRepo().getHeadRef();
          if (local == null) {
            local = BranchName.head;
          }

          final GitConfigReader creds = env.getCredentialsProvider();
          repository = RefSource.open(repo5.getRepository(), false);
          RemoteInfo remoteInfo = RemoteInfo.fromHandle(repo5, creds);
          env.getSvnRepository();
          tracking = BranchTrackingState.create(local, remoteInfo, repository, true, true, repo5, cancel);
          startEvaluation = System.currentTimeMillis();
          // If create returns null, graph and resolved stay null and the entry is stored without
          // tracking data.
          if (tracking != null) {
            final BranchName commit = tracking.getLocalBranch();
            final BranchName upstream = tracking.getUpstreamBranch();
            graph = TrackingGraph.build(commit, tracking.getPushBranch(),
                    upstream, new TrackingCallback(this, repo, repository),
                    determinePushedCommits, depth + 1, cancel, remoteInfo, repository, repo5, creds);
            resolved = graph.remoteBranch();
          }
          final long end = System.currentTimeMillis();

          // Runs of at least one second are logged as warnings: start 0 and end 1000 gives 1000,
          // so WARN, while 999 ms stays DEBUG.
          final Severity severity = (end - start >= 1000L)
                  ? Severity.WARN
                  : Severity.DEBUG;

          // The first split covers opening the refs and building the tracking state; the second
          // covers only the graph build.
          final StringBuilder sb = new StringBuilder();
          sb.append("Evaluation of project state for ")
                  .append(repo5.getDirectory())
                  .append(" took ")
                  .append(end - start)
                  .append("ms (")
                  .append(startEvaluation - start)
                  .append("ms evaluation, ")
                  .append(end - startEvaluation)
                  .append("ms tracking graph)");

          if (graph != null) {
            sb.append("; tracking graph required ").append(graph.getRawCommitCount()).append(" raw commits parsed");
          }

          severity.logTo(RepositoryProblemChecker.statisticsLog, sb.toString());

        }
      }

      // Written under the StateCache monitor, the same lock its synchronized getters hold, so a
      // reader sees all fields of one update. This also runs when the environment is not a valid
      // repository, storing nulls with the new timestamps.
      synchronized (stateCache) {
        state.update(repository, tracking, graph, resolved, headModified, fetchHeadModified, refsModified);
      }
      return true;
    }
  }

  /**
   * Newest lastModified among the files listed under refs; 0 when the listing is empty.
   */
  private static long latestRefModified(File gitDir) {
    final List<File> files = FileUtils2.listRecursive(new File(gitDir, "refs"), true);
    long result = 0L;
    for (File file : files) {
      final long lastModified = file.lastModified();
      result = Math.max(result, lastModified);
    }
    return result;
  }

  @Override
  protected StateHolder createEmptyState() {
    return syncStates();
  }

  @Override
  protected boolean isStateRelevant(
          RepositoryRoot repo,
          FileModel state
  ) {
    // Both casts assume the base class passes a GitRepoSnapshot and a RepoModel.
    return checkPreconditions((GitRepoSnapshot) repo, (RepoModel) state);
  }

  @Override
  protected boolean updateState(
          RepositoryRoot repo,
          StateHolder state,
          CancelToken cancel
  ) throws NorteRexException {
    return evaluate((GitRepoSnapshot) repo, (StateEntry) state, cancel);
  }
}
