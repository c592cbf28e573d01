/*
 * Unstages from the repository view, mirroring StageAction. Selected entries with staged index
 * states are unstaged directly by a queued UnstageOperation. When the view status holds a
 * repository item, an UnstageTask scans the changeset and shows the selection dialog instead. Both
 * routes use the same index-state filter.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class UnstageAction extends RepositoryAction {

    private static final Set<IndexStatusType> unstageStates = IndexStatusType.setOf(IndexStatusType.REMOVED, IndexStatusType.ADDED,
            IndexStatusType.MODIFIED, IndexStatusType.INTENT_TO_ADD);
    private static final Set<FileStatus6> unstageFlags = FileStatus6.setOf(FileStatus6.TRACKED);
    final RangeLookup settings;
    private final TrackingSettings fileSource;

    public UnstageAction(ViewActionContext actionContext, RangeLookup settings, TrackingSettings fileSource) {
        super(actionContext);
        this.settings = settings;
        this.fileSource = fileSource;
    }

    @Override
    public boolean canExecute(@NotNull RepoView view) {
        // Any selected removed, added, modified or intent-to-add index entry enables the action.
        if (view.getSelection().hasAnyIndexStateIn(unstageStates)) {
            return true;
        } else {
            SelectionState status = view.getStatus();
            // Otherwise the status must be a single entry, all of its paths TRACKED, and at least
            // one of them MISSING.
            return status.hasAllPaths(unstageFlags) && status.isSingle() &&
                    status.hasAnyPath(Collections.singleton(FileStatus6.MISSING));
        }
    }

    @Override
    public void execute(@NotNull RepoView view) {
        // The filter limits only index states; worktree and submodule conditions are left null.
        SetSelectionFilter selectionFilter = new SetSelectionFilter(unstageStates, null, null, false, false);
        RepoItem repoItem = view.getStatus().getItem();
        if (repoItem == null) {
            PathSelection paths = StatusResult2.fromStatus(view.getSelection(), selectionFilter)
                    .getSelection();
            runUnstageOperation(paths, context);
        } else {
            runUnstageJob(repoItem.getPath(), selectionFilter, context);
        }
    }

    @Override
    public boolean isToggle() {
        return true;
    }

    private void runUnstageJob(Changeset changeset, SetSelectionFilter selectionFilter, ViewActionContext actionContext) {
        actionContext.getTaskQueue().setRunner(new UnstageTask(this, selectionFilter, changeset, fileSource, actionContext));
    }

    void runUnstageOperation(PathSelection pathSelection, ViewActionContext actionContext) {
        // Unlike staging, no result handler is attached; only the success message is cleared.
        actionContext.getTaskQueue().execute(new UnstageOperation(pathSelection.getPaths()), new BaseOutputSource("Unstage")
                .setSuccessMessage((String) null));
    }
}
