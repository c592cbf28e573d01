/*
 * Marks the state tracker active under the "Project State" label while a state cache change is in
 * progress. Once the change ends it clears the mark and has the repository tree view lay out its
 * tree through UiThread.syncExecUnless.
 */
package norterex;

final class ProjectStateHandler implements StateUpdateListener {

  public static final Object projectStateLabel = "Project State";
  private final ActiveTracker stateManager;
  private final RepositoryTreeView listener;

  public static void register(StateCache cache, ActiveTracker stateManager, RepositoryTreeView listener) {
    cache.addListener(new ProjectStateHandler(stateManager, listener));
  }

  private ProjectStateHandler(ActiveTracker stateManager, RepositoryTreeView listener) {
    this.stateManager = stateManager;
    this.listener = listener;
  }

  @Override
  public void onBeforeChange() {
    stateManager.setActive(true, projectStateLabel);
  }

  @Override
  public void onAfterChange() {
    stateManager.setActive(false, projectStateLabel);
    UiThread.syncExecUnless(()->listener.layoutTree(), listener);
  }

}
