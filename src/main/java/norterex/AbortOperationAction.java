/*
 * Offers an "Abort" command for a repository halted in the middle of an operation. The choice is
 * driven by the state returned from getLayout(). onShow sets the label, tooltip and icon for that
 * state, and canExecute enables the action for any state other than NORMAL. execute asks
 * createAbortDialog for a confirmation dialog paired with the matching abort command, then shows
 * the dialog with an AbortOperationTask, so the command runs only after the user confirms. When
 * the state has no dialog branch, createAbortDialog returns null and execute does nothing.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AbortOperationAction extends RepositoryAction {
    /**
     * Passed to every abort command that createAbortDialog builds, except the bisect reset, which
     * takes only the repository.
     */
    private final BranchCallback callback;
    /**
     * Used only to quote the current menu label of the rebaseHeadTo action inside the rebase
     * dialog text, so the advice matches the menu.
     */
    private final MenuItemNamer menuNames;

    /**
     * Builds a pair whose first element is the confirmation dialog and whose second is the command
     * to run; execute relies on this order when it casts them. Rebase and merge get their own
     * abort commands, cherry-pick and revert share ResetHardAction, and bisect uses
     * BisectResetCommand. Any other state, NORMAL included, yields null.
     */
    @Nullable
    public static BlockSplit createAbortDialog(@NotNull final GitRepoSnapshot repository, @NotNull final String title,
        @NotNull final BranchCallback callback, @NotNull final MenuItemNamer namer, @NotNull final DialogParent parent) {
        final GitRepositoryState state = repository.getLayout();

        if (state == GitRepositoryState.REBASING) {
            final CheckboxDialog dialog = new CheckboxDialog(title, "Do you want to abort the rebasing?",
                "Your working tree is in 'rebasing' state. " + "You may abort rebasing; if you just want to skip the " +
                    "current patch, use " + namer.getMenuItemName(ActionIds.rebaseHeadTo) + " instead." + "\n\n" +
                    "Aborting will clean any local modification " + "(by invoking 'git reset --hard')!",
                MergeTexts.abortRebaseName(), true, null, parent);

            return new BlockSplit(dialog, new RebaseAbortAction(repository, callback));
        }

        if (state == GitRepositoryState.MERGING) {
            final CheckboxDialog dialog = new CheckboxDialog(title, "Do you want to abort the current merge?",
                "Your working tree is in 'merging' state. " +
                    "You may abort it to get out of this state and freshly start over with the merge afterwards." +
                    "\n\n" + "Aborting will try to reconstruct the pre-merge state (by invoking 'git merge --abort')!",
                MergeTexts.abortMergeName(), true, null, parent);

            return new BlockSplit(dialog, new MergeAbortAction(repository, callback));
        }

        if (state == GitRepositoryState.CHERRY_PICKING) {
            final CheckboxDialog dialog = new CheckboxDialog(title, "Do you want to reset your working tree?",
                "Your working tree is in 'cherry-picking' state. " +
                    "You may abort it to get out of this state and freshly start over with the cherry-picking afterwards." +
                    "\n\n" + "Aborting will clean any local modification " + "(by invoking 'git reset --hard')!",
                MergeTexts.abortCherryPickName(), true, null, parent);

            // Cherry-pick gets no dedicated abort command here, which is why the dialog text warns
            // that local modifications will be discarded.
            return new BlockSplit(dialog, new ResetHardAction(repository, callback));
        }

        if (state == GitRepositoryState.REVERTING) {
            final CheckboxDialog dialog = new CheckboxDialog(title, "Do you want to reset your working tree?",
                "Your working tree is in 'reverting' state. " +
                    "You may abort it to get out of this state and freshly start over with the revert afterwards." +
                    "\n\n" + "Aborting will clean any local modification " + "(by invoking 'git reset --hard')!",
                MergeTexts.abortRevertName(), true, null, parent);

            return new BlockSplit(dialog, new ResetHardAction(repository, callback));
        }

        if (state == GitRepositoryState.BISECTING) {
            final CheckboxDialog dialog = new CheckboxDialog(title, "Do you want to reset your working tree?",
                "Your working tree is in 'bisecting' state. " + "You may abort it to get out of this state." + "\n\n" +
                    "Aborting will checkout the branch or commit before starting bisect.", "Abort Bisect", true, null,
                parent);

            return new BlockSplit(dialog, new BisectResetCommand(repository));
        }

        return null;
    }

    public AbortOperationAction(@NotNull final BranchCallback callback, @NotNull final MenuItemNamer menuNames,
        @NotNull final ViewActionContext context) {
        super(context);

        this.callback = callback;
        this.menuNames = menuNames;
    }

    @Override
    public void onShow(@NotNull final RepoView view) {
        // A view without a head repository is treated as NORMAL, so it ends in the cleared
        // presentation at the end of the chain.
        GitRepositoryState state = GitRepositoryState.NORMAL;
        final GitRepoSnapshot repository = view.getHead();

        if (repository != null) {
            state = repository.getLayout();
        }

        if (state == GitRepositoryState.REBASING) {
            // Only rebase has its own icon; every other halted operation below reuses the
            // merge-abort icon.
            update("Abort", "Abort the currently halted rebase operation.", Icons.getRebaseAbort());
        } else if (state == GitRepositoryState.MERGING) {
            update("Abort", "Abort the currently halted merge operation.", Icons.getMergeAbort());
        } else if (state == GitRepositoryState.CHERRY_PICKING) {
            update("Abort", "Abort the currently halted cherry-pick operation.", Icons.getMergeAbort());
        } else if (state == GitRepositoryState.REVERTING) {
            update("Abort", "Abort the currently halted revert operation.", Icons.getMergeAbort());
        } else if (state == GitRepositoryState.BISECTING) {
            update("Abort", "Abort the currently halted bisect operation.", Icons.getMergeAbort());
        } else {
            // Passes null text, tooltip and icon; the casts select the update overload that takes
            // String, String and Image.
            update((String) null, (String) null, (Image) null);
        }
    }

    @Override
    public boolean canExecute(@NotNull final RepoView view) {
        final GitRepoSnapshot repository = view.getHead();

        if (repository == null) {
            return false;
        }

        // True for every non-NORMAL state, including one that createAbortDialog has no branch for;
        // in that case execute returns without showing anything.
        return repository.getLayout() != GitRepositoryState.NORMAL;
    }

    @Override
    public void execute(@NotNull final RepoView view) {
        final GitRepoSnapshot repository = view.getHead();

        if (repository == null) {
            return;
        }

        final BlockSplit blockSplit =
            createAbortDialog(repository, MergeTexts.abortActionName(), callback, menuNames, context.getDialogParent());

        if (blockSplit == null) {
            return;
        }

        // Both casts depend on createAbortDialog placing the dialog first and the command second.
        final CommandSource operation = (CommandSource) blockSplit.getSecond();

        ((BaseDialog) blockSplit.getFirst()).show(new AbortOperationTask(this, operation));
    }
}
