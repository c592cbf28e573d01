/*
 * Supplies the branch-creation step of a ref action. When populate receives the name validator and
 * existing names, it opens a CreateBranchDialog with a CreateRefTask, which on confirmation reads
 * this command's repository and command host fields.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

final class CreateBranchCommand extends AbstractRefAction {
    final RepositoryRoot repository;
    final CommandHost commandRunner;
    private final DialogParent shell;

    public CreateBranchCommand(RepositoryRoot repository, CommandHost commandRunner, DialogParent shell) {
        super(repository);
        this.repository = repository;
        this.commandRunner = commandRunner;
        this.shell = shell;
    }

    @Override
    protected void populate(@NotNull BranchNameValidator nameValidator, @NotNull BranchExistenceChecker existenceChecker, @NotNull List branches, @NotNull List existingNames) {
        CreateBranchDialog dialog = new CreateBranchDialog(nameValidator, existingNames, this.shell);
        dialog.show(new CreateRefTask(this, dialog));
    }
}
