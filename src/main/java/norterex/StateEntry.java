/*
 * Mutable per-repository record filled by ProjectStateEvaluator, holding the tracking results and
 * the HEAD, FETCH_HEAD and refs timestamps used to detect change. update replaces every field at
 * once. The evaluator calls it inside a block synchronized on StateCache, whose getters lock the
 * same object.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

final class StateEntry extends StateHolder {

  private @Nullable RefSource repository;
  private @Nullable BranchTrackingState state;
  private @Nullable TrackingGraph graph;
  /**
   * File modification times in milliseconds; each is 0 until the first update.
   */
  private long headModified;
  private long fetchHeadModified;
  private long refsModified;

  /**
   * Set from the tracking graph's remote branch; null when no graph was built.
   */
  private BranchName resolved;

  public StateEntry() {
  }

  public @Nullable RefSource getRepository() {
    return repository;
  }

  public @Nullable BranchTrackingState getState() {
    return state;
  }

  public @Nullable TrackingGraph getGraph() {
    return graph;
  }

  public long getHeadModified() {
    return headModified;
  }

  public long getFetchHeadModified() {
    return fetchHeadModified;
  }

  public long getRefsModified() {
    return refsModified;
  }

  public BranchName getResolved() {
    return resolved;
  }

  public void update(
          @Nullable RefSource repository,
          @Nullable BranchTrackingState state,
          @Nullable TrackingGraph graph,
          @Nullable BranchName resolved,
          long headModified,
          long fetchHeadModified,
          long refsModified
  ) {
    this.state = state;
    this.graph = graph;
    this.repository = repository;
    this.resolved = resolved;
    this.headModified = headModified;
    this.fetchHeadModified = fetchHeadModified;
    this.refsModified = refsModified;
  }

}
