/*
 * Shutdown hook that marks the monitor disposed under its callback lock, which blocks restarts,
 * and then stops its native process.
 */
package norterex;

/**
 * Task to dispose a native monitor.
 */
class MonitorDisposeTask
    extends ShutdownHook {
  final NativeFileMonitor monitor;

  MonitorDisposeTask( NativeFileMonitor monitor, String title ) {
    super( title );
    this.monitor = monitor;
  }

  @Override
  protected void execute() {
    synchronized( monitor.callbackLock ) {
      monitor.disposed = true;
      monitor.stopProcess();
    }
  }
}
