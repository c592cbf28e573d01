/*
 * Runs after the set-depth dialog is confirmed: reads the entered depth and queues a
 * RemoteUpdateTask for the given repository and remote, reporting to an output source labelled
 * "Set Depth".
 */
package norterex;

class FetchTask extends ConfirmOrDeclineAction {

  final SetDepthDialog dialog;

  final GitRepoSnapshot repo;

  final RemoteUrlEntry remote;

  final SetDepthAction action;

  FetchTask(SetDepthAction action, SetDepthDialog dialog, GitRepoSnapshot repo, RemoteUrlEntry remote) {
    this.action = action;
    this.dialog = dialog;
    this.repo = repo;
    this.remote = remote;
  }

  @Override
  protected void onConfirmed() {
    BaseOutputSource outputSource = new BaseOutputSource("Set Depth");
    int depth = dialog.getDepth();

    action.context.getTaskQueue().execute(new RemoteUpdateTask(repo, remote, depth), outputSource);
  }
}
