/*
 * File monitor used by AutoRefresher: each batch of changed files is classified by ChangeWatcher,
 * and the listener is told to refresh when isAllowMain or isAllowLog holds, unless the owner's
 * flag is set.
 */
package norterex;

import java.io.File;
import java.util.Set;

final class RefreshWatcher extends FileMonitorController {

  final AutoRefresher owner;
  final RefreshListener listener;

  RefreshWatcher(
      File directory,
      UnixPath offset,
      FileMonitor fs,
      ActivityState events,
      TaskContext context,
      AutoRefresher owner,
      RefreshListener refresher) {

    super(directory, offset, fs, events, context);
    this.owner = owner;
    this.listener = refresher;
  }

  @Override
  protected void refreshFiles(Set files) {
    if(this.owner.enabled) {
      return;
    }

    final ChangeSet2 set = ChangeWatcher.forCollection(files);
    if(set.isAllowMain() || set.isAllowLog()) {
      this.listener.onRefresh();
    }
  }
}
