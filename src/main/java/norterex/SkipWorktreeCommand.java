/*
 * Sets the skip-worktree flag on selected tracked files and submodules. canExecute and execute
 * read the same two static sets, so whatever enables the action also decides which paths are sent.
 * The filtered paths go to a SkipWorktreeOperation queued under the "Skip Worktree" output label.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class SkipWorktreeCommand extends RepositoryAction {

    /**
     * File statuses that qualify, combined with TRACKED through FileStatusType.with.
     */
    private static final Set<FileStatusType> skipWorktreeStatuses =
            FileStatusType.with(FileStatusType.setOf(FileStatusType.UNCHANGED, FileStatusType.MODIFIED, FileStatusType.MISSING, FileStatusType.SKIPPED),
                    FileStatusType.TRACKED);
    private static final Set<SubmoduleStatusType> skipWorktreeFlags =
            SubmoduleStatusType.with(SubmoduleStatusType.setOf(SubmoduleStatusType.COMMIT_CHANGED), SubmoduleStatusType.TRACKED);

    public SkipWorktreeCommand(ViewActionContext actionContext) {
        super(actionContext);
    }

    @Override
    public boolean canExecute(@NotNull RepoView view) {
        FileSelection selection = view.getSelection();
        return selection.hasAnyWorktreeStateIn(skipWorktreeStatuses) || selection.hasPathsOf(skipWorktreeFlags);
    }

    @Override
    public void execute(@NotNull RepoView view) {
        // The filter sets no index-state condition (null) and keeps only paths matching the shared
        // file and submodule sets.
        runSkipWorktree(StatusResult2.fromStatus(view.getSelection(), new SetSelectionFilter(null,
                skipWorktreeStatuses, skipWorktreeFlags, false, false)).getSelection());
    }

    @Override
    public boolean isVisible(@NotNull RepoView view) {
        // The entry is visible only when at least one selected file is already in the SKIPPED
        // state.
        return view.getSelection().hasAnyWorktreeStateIn(Collections.singleton(FileStatusType.SKIPPED));
    }

    private void runSkipWorktree(PathSelection pathSelection) {
        context.getTaskQueue().execute(new SkipWorktreeOperation(pathSelection.getPaths()), new BaseOutputSource("Skip Worktree"));
    }
}
