/*
 * Periodic task that logs a warning when a FileMonitor that has watchers has delivered no events
 * for more than three minutes.
 */
package norterex;

final class ActivityWatchdog extends TimedTask {

  final FileMonitor monitor;

  ActivityWatchdog(long intervalMS, boolean now, FileMonitor monitor) {
    super(intervalMS, now);
    this.monitor = monitor;
  }

  @Override
  protected void runTask() {
    long lastActivity;
    synchronized (monitor) {
      if (monitor.watchers.isEmpty()) {
        return;
      }

      lastActivity = monitor.lastActivity;
    }

    long now = System.currentTimeMillis();
    // 1000 * 60 * 3 is 180000 ms, the same as the period FileMonitor.create gives this task.
    if (lastActivity < now - 1000 * 60 * 3) {
      FileMonitor.log.warn("No file monitor activity since " + (now - lastActivity) + "ms.");
    }
  }
}
