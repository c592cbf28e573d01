/*
 * Callback that StatusRefreshTask runs after its refresh work returns normally.
 */
package norterex;

public interface RefreshDoneCallback {
  void run();
}
