/*
 * Stages changes from the repository view. A direct selection is filtered and staged by a queued
 * StageOperation. When the view status holds a repository item, a StageTask scans its changeset
 * instead and lets the user choose files in a dialog; the dialog's callback then returns to
 * runStageOperation. A lone unregistered submodule is registered through SubmoduleAddAction
 * instead of staged. settings is package-visible so StageTask can pass it to the dialog.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class StageAction extends RepositoryAction {

    /**
     * Conflicted index entries form the index-state part of every stage filter, so conflicted
     * files can be staged alongside worktree changes.
     */
    private static final Set<IndexStatusType> ignoredStates = IndexStatusType.setOf(IndexStatusType.CONFLICTED);
    private static final Set<FileStatusType> stageableStates = FileStatusType.setOf(FileStatusType.UNTRACKED, FileStatusType.IGNORED,
            FileStatusType.MODIFIED, FileStatusType.MISSING, FileStatusType.UNCHANGED);
    /**
     * Wider file set used only by the scanning task; with adds IGNORED to the stageable states.
     */
    private static final Set<FileStatusType> allowedStates = FileStatusType.with(stageableStates, FileStatusType.IGNORED);
    private static final Set<SubmoduleStatusType> stageTypes = SubmoduleStatusType.setOf(SubmoduleStatusType.MODIFIED, SubmoduleStatusType.COMMIT_CHANGED);
    private static final Set<FileStatus6> stagedTypes = FileStatus6.setOf(FileStatus6.TRACKED);
    final RangeLookup settings;
    private final TrackingSettings fileSource;

    public StageAction(ViewActionContext actionContext, RangeLookup settings, TrackingSettings fileSource) {
        super(actionContext);
        this.settings = settings;
        this.fileSource = fileSource;
    }

    @Override
    public boolean canExecute(@NotNull RepoView view) {
        // Any selected stageable worktree state, modified or commit-changed submodule, or
        // conflicted index entry enables the action at once.
        if (view.getSelection().hasAnyWorktreeStateIn(stageableStates) || view.getSelection().hasPathsOf(stageTypes) ||
                view.getSelection().hasAnyIndexStateIn(ignoredStates)) {
            return true;
        }

        ItemDetail item = view.getSelection().getSingle();
        // A single unregistered submodule enables it too, because execute registers that submodule
        // instead of staging it.
        if (item != null && item.getDetail() == SubmoduleStatusType.UNREGISTERED)
            return true;

        RepoItem repoItem = view.getStatus().getItem();
        if (repoItem == null) {
            return false;
        }

        // With a repository item, a commit mode that is present but not VALID disables the action;
        // a null mode does not.
        ValidityStatus validity = repoItem.getCommit().getMode();
        if (validity != null && validity != ValidityStatus.VALID)
            return false;

        // Otherwise the action is enabled only when every path in the status carries TRACKED.
        return view.getStatus().hasAllPaths(stagedTypes);
    }

    @Override
    public void execute(@NotNull RepoView view) {
        RepoItem repoItem = view.getStatus().getItem();
        if (repoItem == null) {
            FileSelection selection = view.getSelection();
            ItemDetail item = selection.getSingle();
            if (item != null && item.getDetail() == SubmoduleStatusType.UNREGISTERED) {
                KeyedSource keyedSource = item.getPath();

                BaseOutputSource outputSource = new BaseOutputSource(SubmoduleLabels.getRegisterSubmoduleText());
                context.getTaskQueue().execute(new SubmoduleAddAction(keyedSource, context.getDialogParent()), outputSource);

                return;
            }

            // Keeps paths that match the conflicted index state, the stageable file states or the
            // submodule types, then stages them directly without a dialog.
            PathSelection paths = StatusResult2.fromStatus(selection, new SetSelectionFilter(
                    ignoredStates, stageableStates, stageTypes, true, false
            )).getSelection();
            runStageOperation(paths, context);
        } else
            runStageJob(repoItem.getPath(), context);
    }

    @Override
    public boolean isToggle() {
        return true;
    }

    /**
     * The runner is a StageTask holding this action, so the dialog callback can call
     * runStageOperation on it later.
     */
    private void runStageJob(Changeset changeset, ViewActionContext actionContext) {
        actionContext.getTaskQueue().setRunner(new StageTask(this, new SetSelectionFilter(
                ignoredStates, allowedStates, stageTypes, true, false
        ), changeset, fileSource, actionContext));
    }

    void runStageOperation(PathSelection pathSelection, ViewActionContext actionContext) {
        // The success message is cleared, and results pass through the handler that OutputPatterns
        // builds for "stage" with the context's suppression store.
        actionContext.getTaskQueue().execute(new StageOperation(pathSelection.getPaths()), new BaseOutputSource("Stage")
                .setSuccessMessage((String) null)
                .setResultHandler(OutputPatterns.forFetch("stage", actionContext.getSuppressionStore())));
    }
}
