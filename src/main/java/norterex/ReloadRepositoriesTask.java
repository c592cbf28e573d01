/*
 * Confirmation action handed to the submodule pull dialog. onConfirmed queues a BranchLogLoader
 * for the single changeset with the caller's callback, writing to an output source titled like the
 * dialog.
 */
package norterex;

import java.util.Collections;

final class ReloadRepositoriesTask extends ConfirmOrDeclineAction {
  final ViewActionContext context;
  final Changeset repository;
  final BranchCallback listener;

  ReloadRepositoriesTask(ViewActionContext context, Changeset repository, BranchCallback listener) {
    this.context = context;
    this.repository = repository;
    this.listener = listener;
  }

  @Override
  protected void onConfirmed() {
    BaseOutputSource console = new BaseOutputSource(PullStrings.pullSubmoduleTitle());
    this.context.getTaskQueue().execute(new BranchLogLoader(Collections.singletonList(this.repository), this.listener), console);
  }
}
