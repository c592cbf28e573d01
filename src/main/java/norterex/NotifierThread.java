/*
 * Named thread whose body is FileMonitor.runNotifier; the FileMonitor constructor starts it.
 */
package norterex;

class NotifierThread extends NamedThread {

  final FileMonitor monitor;

  NotifierThread(FileMonitor monitor, String name) {
    super(name);
    this.monitor = monitor;
  }

  @Override
  protected void execute() {
    monitor.runNotifier();
  }
}
