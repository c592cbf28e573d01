/*
 * Multi-repository operation that runs one push per repository key of the issue cache, with the
 * options stored for each root, and then reports the repository as changed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PushTask extends MultiRepositoryOperation {

  private final RepoIssueCache source;
  private final DialogParent context;

  public PushTask(@NotNull RepoIssueCache provider, @NotNull DialogParent parent) {
    // The cache keys become the repositories this operation visits; each visit calls
    // executeInEnvironment.
    super(provider.getKeys(), true);
    source = provider;
    context = parent;
  }

  @Override
  @Nullable
  protected EdtResult executeInEnvironment(@NotNull Changeset repos, @NotNull ClientEnvironment environment, @NotNull OutputLineSink output, @NotNull PathChangeListener changes, @NotNull ProgressMonitor progress,
    @NotNull CancelToken cancelToken) throws NorteRexException {
    // Every root must have a PushOptions entry in the cache; if one is missing, checkNotNull fails
    // before any push starts.
    PushOptions options = Assertions.checkNotNull(source.getEntry(repos.getRoot()));
    RemoteEntry2 remote = options.getRemoteId();
    PushRefMapping refs = options.getOptions();
    boolean force = options.isForce();
    boolean tags = options.isTags();

    LOG.debug("Push " + repos + " (remoteID=" + remote + ";" + refs + ";force=" + force + ";tags=" + tags + ")");
    PushWorker process = new PushWorker(remote, refs, tags, context);
    process.setForce(force);
    process.setOwner(source.getOwner());
    process.run(environment, output, progress, cancelToken);

    // Marks the repository as changed only after the worker's run returns; the null result means
    // there is no follow-up work for the event thread.
    changes.notifyChanged(repos, DepthLevel.EMPTY, false);
    return null;
  }
}
