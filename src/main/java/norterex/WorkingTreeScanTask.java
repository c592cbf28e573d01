/*
 * Background task named Refresh-WT that runs the working-tree scan for one refresh request on the
 * requester's log view.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class WorkingTreeScanTask implements BackgroundTask {
  final CancellableTask request;
  final RefreshRequester parent;

  WorkingTreeScanTask(RefreshRequester refreshRequester, CancellableTask updater) {
    this.parent = refreshRequester;
    this.request = updater;
  }

  @Override
  public String getName() {
    return "Refresh-WT";
  }

  @Override
  public void execute(@NotNull CancelToken cancellationToken) throws TaskCancelledException {
    try {
      parent.owner.logModel.scanWorkingTree(request);
    } catch (OperationCancelledException e) {
      // Operation cancellation is rethrown as TaskCancelledException so the executor sees the
      // cancel. Other NorteRexException failures are logged, and the task ends normally.
      throw new TaskCancelledException(e);
    } catch (NorteRexException e) {
      LogView4.LOG.error(e.getMessage(), e);
    }
  }
}
