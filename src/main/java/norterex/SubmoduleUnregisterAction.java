/*
 * Offers to unregister one selected submodule. The action is visible for any item with a submodule
 * status, and enabled only for a single non-removed item whose selection has paths in
 * UPDATABLE_STATES. execute shows a checkbox confirmation and hands the selected path to
 * StageSubmoduleRunnable, which queues the removal.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Action to unregister the selected submodule.
 */
public final class SubmoduleUnregisterAction extends RepositoryAction {
    /**
     * The same states SubmoduleSyncAction accepts; DIVERGED and any unlisted state keep the action
     * disabled.
     */
    private static final Set UPDATABLE_STATES = SubmoduleStatusType.
            setOf(SubmoduleStatusType.CLEAN, SubmoduleStatusType.MODIFIED, SubmoduleStatusType.UNINITIALIZED, SubmoduleStatusType.MISSING, SubmoduleStatusType.CONFLICTING, SubmoduleStatusType.UNTRACKED_CONTENT, SubmoduleStatusType.OLD_COMMITS, SubmoduleStatusType.NEW_COMMITS);


    public SubmoduleUnregisterAction(ViewActionContext context) {
        super(context);
    }


    @Override
    public boolean canExecute(@NotNull RepoView repoView) {
        FileSelection fileSelection = repoView.getSelection();
        ItemDetail detail = fileSelection.getSingle();

        return detail != null && detail.getKey() != IndexStatusType.REMOVED && fileSelection.hasPathsOf(UPDATABLE_STATES);
    }


    @Override
    public boolean isVisible(@NotNull RepoView repoView) {
        ItemDetail item = repoView.getSelection().getSingle();
        return item != null && item.getDetail() != null;
    }


    @Override
    public void execute(@NotNull RepoView repoView) {
        DialogParent monitor = super.context.getDialogParent();

        // checkNotNull fails fast if execute runs without the single selection that canExecute
        // requires.
        KeyedSource keyedSource = Assertions.checkNotNull(repoView.getSelection().getSingle()).getPath();
        CheckboxDialog dialog = new CheckboxDialog(SubmoduleLabels.getUnregisterSubmoduleText(), SubmoduleTexts.unregisterQuestion(keyedSource.getRepoPath()), SubmoduleTexts.unregisterDetails(), SubmoduleLabels.getUnregisterActionText(), false, null, monitor);

        dialog.show(new StageSubmoduleRunnable(this, keyedSource));
    }
}
