/*
 * Menu action that puts an IgnoreFileCommand for the current head on the view's task queue,
 * choosing from the selection which path the command should explain.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class IgnoreFileMenuAction extends RepositoryAction {
    private final EditorDependencies dependencies;
    private final FileHandler2 gitRunner;

    public IgnoreFileMenuAction(EditorDependencies dependencies, FileHandler2 gitRunner, ViewActionContext r) {
        super(r);
        this.dependencies = dependencies;
        this.gitRunner = gitRunner;
    }

    @Override
    public boolean canExecute(@NotNull RepoView view) {
        return view.getHead() != null;
    }

    @Override
    public void execute(@NotNull RepoView view) {
        GitRepoSnapshot repository = view.getCurrentHead();
        Changeset changeset = view.getSelection().getSingleFile();
        RepoItem item = view.getStatus().getItem();
        boolean fromCurrent;
        UnixPath unixPath2;
        // A single selected file is used with fromCurrent false; otherwise the status item's path
        // is used with fromCurrent true, the repository root becoming null; with neither, the
        // command gets no path.
        if (changeset != null) {
            UnixPath unixPath = changeset.getRepoPath();
            unixPath2 = unixPath;
            fromCurrent = false;
        } else if (item != null) {
            UnixPath unixPath = item.getPath().getRepoPath();
            unixPath2 = unixPath.isRoot() ? null : unixPath;
            fromCurrent = true;
        } else {
            unixPath2 = null;
            fromCurrent = true;
        }
        // The runner is handed the same task queue it is set on, so it can schedule follow-up work
        // there.
        context.getTaskQueue().setRunner(new IgnoreFileCommand(repository, unixPath2, fromCurrent, dependencies, gitRunner, context.getTaskQueue()));
    }

    @Override
    public boolean isVisible(@NotNull RepoView view) {
        RepoItem item = view.getStatus().getItem();
        if (item != null) {
            // With a status item selected, the action is shown only when that item has status
            // flags: it is not tracked, or it or something below it has changes.
            return item.getFileStatus() != FileStatus6.TRACKED || item.getIndirectState() != ReachKind.NONE || item.getDirectState() != ReachKind.NONE;
        }
        // Without a status item, the action is shown only when nothing is selected.
        return view.getSelection().isEmpty();
    }
}
