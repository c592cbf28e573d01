/*
 * Removes files from Git control, choosing its route from the current view. A repository item that
 * is neither ignored nor untracked gets a RemoveFileHandler scan on the task queue, which ends in
 * removeFiles. Ignored or untracked items get a checkbox confirmation and then a single-file
 * removal. Without an item, the file selection is filtered directly. removeFiles either warns on
 * an empty result or opens RemoveFilesPage, whose confirmation queues the removal.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class RemoveFilesCommand extends RepositoryAction {
    private static final Set excludedStates;
    private static final Set excludedKinds;
    private static final Set allowedKinds;
    private final WindowStateProvider windowState;
    private final TrackingSettings trackingSettings;

    public RemoveFilesCommand(WindowStateProvider windowState, ViewActionContext context, TrackingSettings trackingSettings) {
        super(context);
        this.windowState = windowState;
        this.trackingSettings = trackingSettings;
    }

    @Override
    public boolean canExecute(@NotNull RepoView view) {

        FileSelection selection = view.getSelection();
        // If the selection contains any of the listed index states or submodule kinds, the action
        // is enabled at once. Otherwise it needs a selected item that is not a repository and a
        // status whose paths all fall in allowedKinds.
        if (!selection.hasAnyIndexStateIn(excludedStates) && !selection.hasPathsOf(excludedKinds)) {
            SelectionState state = view.getStatus();
            RepoItem item = state.getItem();
            if (item == null) {
                return false;
            }

            return !item.getPath().getKind().isRepository() && state.hasAllPaths(allowedKinds);
        }
        return true;
    }

    @Override
    public void execute(@NotNull RepoView view) {
        RepoItem item = view.getStatus().getItem();
        if (item != null) {
            Changeset changeset = item.getPath();
            FileStatus6 fileStatus = item.getFileStatus();
            if (fileStatus != FileStatus6.IGNORED && fileStatus != FileStatus6.UNTRACKED) {
                // The same filter is built on both paths from excludedStates and excludedKinds, so
                // a folder scan and a direct selection are filtered alike.
                SetSelectionFilter filter = new SetSelectionFilter(excludedStates, null, excludedKinds, true, false);
                this.context.getTaskQueue().setRunner(new RemoveFileHandler(this, filter, changeset, this.trackingSettings));
            } else {
                CheckboxDialog dialog = new CheckboxDialog(RemoveFilesTexts.removeLabel(), RemoveFilesTexts.untrackedDirectoryQuestion(changeset.getFile().getAbsolutePath()), RemoveFilesTexts.deleteWarning(), RemoveFilesTexts.removeTitle(), true, null, this.context.getDialogParent());
                dialog.show(new RemoveSingleFileCallback(this, changeset));
            }
        } else {
            SetSelectionFilter filter = new SetSelectionFilter(excludedStates, null, excludedKinds, true, false);
            this.removeFiles(StatusResult2.fromStatus(view.getSelection(), filter));
        }
    }

    void removeFiles(StatusResult2 result) {
        // An empty result shows the warning asynchronously instead of opening an empty page.
        if (result.isEmpty()) {
            Dialogs.showWarningAsync(RemoveFilesTexts.removeLabel(), "There is nothing to remove.", "No file which could be removed from Git control could be found.", false, this.context.getDialogParent());
        } else {
            RemoveFilesPage page = new RemoveFilesPage(result, this.context.getSettings(), this.windowState, this.context.getDialogParent());
            page.show(new RemoveSelectedFilesCallback(this, page));
        }

    }

    static {
        excludedStates = IndexStatusType.setOf(new IndexStatusType[]{IndexStatusType.ADDED, IndexStatusType.CONFLICTED, IndexStatusType.MODIFIED, IndexStatusType.UNCHANGED});
        excludedKinds = SubmoduleStatusType.setOf(SubmoduleStatusType.MODIFIED, SubmoduleStatusType.MISMATCHED, SubmoduleStatusType.UNINITIALIZED);
        allowedKinds = FileStatus6.setOf(FileStatus6.IGNORED, FileStatus6.TRACKED);
    }
}
