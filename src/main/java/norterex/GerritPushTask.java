/*
 * Runs once the push dialog is confirmed: it wraps the dialog's ref spec in a one-branch push
 * mapping and queues a PushTask with a Gerrit progress entry.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

class GerritPushTask extends ConfirmOrDeclineAction {
  final GerritPushDialog dialog;
  final BranchName branch;
  final GitRepoSnapshot repository;
  final RemoteEntry2 remote;
  final DialogParent dialogParent;
  final GerritPushAction owner;

  GerritPushTask(GerritPushAction host, GerritPushDialog dialog, BranchName branch, GitRepoSnapshot repository, RemoteEntry2 remote, DialogParent progressMonitor) {
    super();
    this.owner = host;
    this.dialog = dialog;
    this.branch = branch;
    this.repository = repository;
    this.remote = remote;
    this.dialogParent = progressMonitor;
  }

  @Override
  protected void onConfirmed() {
    Map singletonMap = new HashMap();
    PushRefSpec result = this.dialog.getResult();
    // Maps the local branch to the forced ref spec that onAffirmation stored in the dialog.
    singletonMap.put(branch, result);
    PushRefMapping mapping = new PushRefMapping(singletonMap, false);
    RepoIssueCache options = new RepoIssueCache(null);
    PushOptions pushOptions = new PushOptions(this.repository, this.remote, mapping, false, false);
    // The push options travel to PushTask inside this cache.
    options.put(pushOptions);
    this.owner.context.getTaskQueue().execute(new PushTask(options, this.dialogParent),
        JiraPushAction.createObjectProgress("Push", "git.push.gerrit", this.owner.context.getSuppressionStore(), false));
  }
}
