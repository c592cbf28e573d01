/*
 * Background command that refreshes the log model for a set of paths and then schedules a commit
 * table refresh.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ModelRefreshJob extends AbstractCommand2 {
  final LogModel model;
  final boolean force;
  final Collection paths;
  final LogView4 owner;

  ModelRefreshJob(LogView4 repositoryPanel, LogModel model, boolean force, Collection paths) {
    this.owner = repositoryPanel;
    this.model = model;
    this.force = force;
    this.paths = paths;
  }

  @Override
  @Nullable
  protected EdtResult execute(@NotNull ProgressMonitor pm, @NotNull CancelToken ct) throws NorteRexException {
    // A newer graph may have replaced this model since the job was queued. Refreshing it would
    // apply stale results, so the job returns early.
    if (owner.logModel.getLogController().getCurrent() != model.getGraph()) {
      log.debug("Ignoring refresh of outdated model."); //NON-NLS
      return null;
    }
    // The options are captured before refreshModel so that updateModelsChecked can compare the old
    // state with the new.
    Stamp oldGraph = model.getOptions();
    owner.logModel.refreshModel(force, null, new CommitFilterSpec(paths, false));
    model.updateModelsChecked(paths, oldGraph, ct);

    owner.refreshCommitTableLater();

    return null;
  }
}
