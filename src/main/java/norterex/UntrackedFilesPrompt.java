package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Two-button question asked by GitRebaseContinueOperation when continuing a rebase with untracked
 * files; the button order must match the options 4 and 8 that the caller checks.
 */
class UntrackedFilesPrompt extends DialogTask {

    final GitRebaseContinueOperation operation;

    UntrackedFilesPrompt( final GitRebaseContinueOperation operation ) {
        this.operation = operation;
    }

    @NotNull
    protected TwoButtonDialog buildDialog() {
        return new TwoButtonDialog(
                RebaseTexts.rebaseName(),
                "Do you want to preserve untracked files in your working tree?",
                "Your working tree contains untracked files. You may either choose to preserve them in the working tree or include them for the rebased commit.",
                "Preserve",
                "Commit",
                true,
                false,
                operation.dialogParent
        );
    }

    @Override
    @NotNull
    protected BaseDialog createDialog() {
        return buildDialog();
    }

}
