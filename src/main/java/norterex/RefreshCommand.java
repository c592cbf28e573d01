/*
 * Runs after a command to refresh the log models whose repositories the command touched. Each
 * model's paused refreshing is resumed with the changed files of its working directory. Inactive
 * models are only marked for a later refresh. The active model either reloads its commits or
 * updates its changed paths right away.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

class RefreshCommand implements ModelLoader {
    final Set changedModels;
    final RefreshPlanner planner;

    RefreshCommand(RefreshPlanner planner, Set set) {
        this.planner = planner;
        this.changedModels = set;
    }

    @Override
    public boolean isReady() {
        // Ready only once the repository list allows refreshing.
        return this.planner.owner.repositoryList.canRefresh();
    }

    @Override
    public void applyModel(FileSet files, @Nullable Revelation revelation) throws NorteRexException {
        LogView4.commandLog.debug(() -> "Post-command refreshing");
        LogModel activeModel = this.planner.owner.treeModel.getActiveRepository();
        for (LogModel logModel : (Set<LogModel>) this.changedModels) {
            LogView4.commandLog.debug(() -> "  model: " + logModel.getRepository());
            GitDirs gitDirs = logModel.getGitDirs();
            // Resumes the refreshing that RefreshPlanner paused and reports which kinds of change
            // apply to this working directory.
            ChangeSet2 changes = this.planner.owner.repositoryList.resumeRefreshing(gitDirs, files.get(gitDirs.getWorkingDir()));
            if (logModel != activeModel) {
                LogView4.commandLog.debug(() -> "  ... not active");
                // An inactive model defers the work, keeping the commit flag and the changed paths
                // for later.
                logModel.markNeedsRefresh(changes.isAllowLog(), changes.getItems(true, false));
            } else {
                // Copied into a set so it can be logged and passed on as the filter spec's paths.
                Set set = new HashSet(changes.getItems(true, false));
                LogView4.commandLog.debug(() -> "  ... wtPaths=" + set);
                LogView4.commandLog.debug(() -> "  ... index=" + changes.isAllowMain());
                LogView4.commandLog.debug(() -> "  ... commits=" + changes.isAllowLog());
                if (changes.isAllowLog()) {
                    // A commit change reloads the whole log, using the changed paths as a spec
                    // that is not include-all, and queues a commit table refresh. Otherwise only
                    // non-empty path changes are pushed to the model.
                    this.planner.owner.logModel.refreshModel(false, revelation, new CommitFilterSpec(set, false));
                    this.planner.owner.refreshCommitTableLater();
                } else if (set.size() > 0) {
                    logModel.updateModelsChecked(set, logModel.getOptions(), CancelToken.NEVER);
                }
                if (changes.isAllowLog()) {
                    this.planner.owner.repositoryList.updateForFile(gitDirs.getWorkingDir());
                }
                // Runs for the active model whatever kind of change was found.
                FileMonitorController.refreshAll();
            }
        }
    }
}
