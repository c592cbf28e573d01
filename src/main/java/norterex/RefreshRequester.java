/*
 * Wraps each scheduled updater in a WorkingTreeScanTask and submits it to a diff executor built
 * from the workspace's task context. waitIdle delegates to that executor.
 */
package norterex;

import com.miratra.norterex.Workspace;

import org.jetbrains.annotations.NotNull;

class RefreshRequester implements RefreshScheduler {
  private final DiffExecutorImpl executor;
  final Workspace context;
  final LogView4 owner;

  RefreshRequester(LogView4 repositoryPanel, Workspace ctx) {
    this.owner = repositoryPanel;
    this.context = ctx;
    executor = new DiffExecutorImpl(this.context.getTaskContext());
  }

  @Override
  public void schedule(@NotNull CancellableTask updater) {
    executor.submit(new WorkingTreeScanTask(this, updater));
  }

  @Override
  public void waitIdle() {
    executor.waitIdle();
  }
}
