/*
 * Holds a StateEntry per repository and exposes its tracking state, ref source and tracking graph.
 * Each background task it creates is a ProjectStateEvaluator, which writes entries while holding
 * this object's monitor. The getters synchronize on the same monitor, so each one reads an entry
 * either before or after a whole update.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Cache of per-repository project states, which are evaluated by a {@link BackgroundTask}.
 */
public final class StateCache extends AbstractProjectStateCache implements TrackingStateProvider {

  private final ItemSource4 repositoryManager;
  private final CommitResolver resolver;
  private final EnvironmentFactory environmentFactory;
  /**
   * Read under the monitor in createStateTask; a new depth applies only to tasks created
   * afterwards.
   */
  private int depth;

  public StateCache(
          ItemSource4 repositoryManager,
          ListenerList listeners,
          TaskContext context,
          CommitResolver resolver,
          EnvironmentFactory environmentFactory
  ) {
    super(listeners, context);

    this.repositoryManager = repositoryManager;
    this.resolver = resolver;
    this.environmentFactory = environmentFactory;
  }

  @Override
  protected BackgroundTask createStateTask() {
    synchronized (this) {
      return new ProjectStateEvaluator(resolver, repositoryManager, this, environmentFactory, depth);
    }
  }

  @Override
  public synchronized @Nullable BranchTrackingState getState(
          @NotNull RepositoryRoot repository
  ) {
    // A repository without an entry yields null from each getter.
    final StateEntry stateEntry = (StateEntry) getStateValue(repository);
    return stateEntry != null ? stateEntry.getState() : null;
  }

  public synchronized @Nullable RefSource getRepository(RepositoryRoot repository) {
    final StateEntry stateEntry = (StateEntry) getStateValue(repository);
    return stateEntry != null ? stateEntry.getRepository() : null;
  }

  public synchronized @Nullable TrackingGraph getTrackingGraph(RepositoryRoot repository) {
    final StateEntry stateEntry = (StateEntry) getStateValue(repository);
    return stateEntry != null ? stateEntry.getGraph() : null;
  }

  public void setDepth(int depth) {
    this.depth = depth;
  }
}
