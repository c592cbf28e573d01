/*
 * Watches a repository directory and tells a RefreshListener about relevant file changes, with a
 * flag that pauses those notifications. create builds a RefreshWatcher that reads this object's
 * flag, starts it on the repository directory, and returns the object; dispose stops the watcher.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

final class AutoRefresher {
  private FileMonitorController watcher;
  // while set, file changes don't notify the refresh listener
  boolean enabled;

  public static AutoRefresher create(
      @NotNull RepositoryRoot repository,
      @NotNull RefreshListener refresher,
      @NotNull FileMonitor monitor,
      @NotNull ActivityState activity,
      @NotNull TaskContext context) {

    AutoRefresher c = new AutoRefresher();
    File dir = repository.getDirectory();
    c.watcher = new RefreshWatcher(
        dir, UnixPath.ROOT, monitor, activity, context, c, refresher);
    c.watcher.startWatching(dir);

    return c;
  }

  private AutoRefresher() {
  }

  public void enable() {
    // Calls must alternate: enabling twice, or disabling when not enabled, fails the
    // Assertions.check.
    Assertions.check(!this.enabled);
    this.enabled = true;
  }

  public void disable() {
    Assertions.check(this.enabled);
    this.enabled = false;
  }

  /**
   * Stops watching the repository directory.
   */
  public void dispose() {
    this.watcher.dispose();
  }
}
