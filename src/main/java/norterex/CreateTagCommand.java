/*
 * Ref action that opens a CreateTagDialog for one fixed revision. populate receives a validator,
 * an existence checker, the branches and the tags. Only the existence checker and the tag list go
 * to the dialog. Confirmation hands off to CreateTagTask, which reads this command's repository,
 * host and revision fields.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class CreateTagCommand extends AbstractRefAction {
    final RepositoryRoot repository;
    private final String title;
    private final MercurialViewContext selection;
    final CommandHost operations;
    final TextSource2 revision;

    public CreateTagCommand(@NotNull RepositoryRoot repository, @NotNull String title, @NotNull MercurialViewContext selection, @NotNull CommandHost operations, @NotNull TextSource2 revision) {
        super(repository);
        this.repository = repository;
        this.title = title;
        // The view context is used here only to find the dialog parent.
        this.selection = selection;
        this.operations = operations;
        this.revision = revision;
    }

    @Override
    protected void populate(@NotNull BranchNameValidator nameValidator, @NotNull BranchExistenceChecker existenceChecker, @NotNull List branches, @NotNull List tags) {
        // The tags list is what gets passed as the existing names, not the branches list.
        CreateTagDialog dialog = new CreateTagDialog(this.title, existenceChecker, tags, this.selection.getDialogParent());
        dialog.show(new CreateTagTask(this, dialog));
    }

    @Override
    public EdtResult createResult(@NotNull SessionFactory sessionFactory, @NotNull ProgressMonitor progressMonitor, @NotNull CancelToken cancelToken, @NotNull DialogParent parent) {
        return super.createResult(sessionFactory, progressMonitor, cancelToken, parent);
    }
}
