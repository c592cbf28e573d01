/*
 * Offers the reset-submodule command for a single selected submodule. isVisible shows it for any
 * item carrying a submodule status, canExecute enables it only for states that canUpdate accepts,
 * and execute hands the selection to runReset. runReset asks for confirmation in a checkbox
 * dialog, and once that is confirmed ResetSubmoduleRunnable queues a ResetSubmoduleTask.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Action to reset a submodule to the registered commit.
 */
public final class ResetSubmoduleMenuAction extends RepositoryAction {

    private final BranchCallback repository;
    private final SvnCloneManager options;


    public static boolean canUpdate(@NotNull ItemDetail item) {
        // A null or UNCHANGED index status is required, and any other index status returns false
        // whatever the submodule state. Among submodule states only NEW_COMMITS, OLD_COMMITS and
        // DIVERGED pass.
        IndexStatusType key = item.getKey();
        if (key == null || key == IndexStatusType.UNCHANGED) {
            SubmoduleStatusType detail = item.getDetail();
            return detail == SubmoduleStatusType.NEW_COMMITS || detail == SubmoduleStatusType.OLD_COMMITS || detail == SubmoduleStatusType.DIVERGED;
        } else {
            return false;
        }
    }


    public static void runReset(ViewActionContext context, ItemDetail detail, @NotNull BranchCallback repository, @NotNull SvnCloneManager options) {
        CheckboxDialog location = new CheckboxDialog(SubmoduleLabels.getResetSubmoduleText(), SubmoduleTexts.resetQuestion(detail.getPath().getRepoPath()), SubmoduleTexts.resetDetails(), SubmoduleLabels.getResetText(), false, null, context.getDialogParent());
        // The dialog only hands control to the runnable, and nothing is reset in this method.
        location.show(new ResetSubmoduleRunnable(context, detail, repository, options));
    }


    public ResetSubmoduleMenuAction(@NotNull ViewActionContext context, @NotNull BranchCallback repository, @NotNull SvnCloneManager options) {
        super(context);

        this.repository = repository;
        this.options = options;
    }


    @Override
    public boolean canExecute(@NotNull RepoView repoView) {
        ItemDetail item = repoView.getSelection().getSingle();
        return item != null && canUpdate(item);
    }


    @Override
    public void execute(@NotNull RepoView repoView) {
        ItemDetail detail = Assertions.checkNotNull(repoView.getSelection().getSingle());
        runReset(super.context, detail, this.repository, this.options);
    }


    @Override
    public boolean isVisible(@NotNull RepoView repoView) {
        ItemDetail detail = repoView.getSelection().getSingle();
        return detail != null && detail.getDetail() != null;
    }
}
