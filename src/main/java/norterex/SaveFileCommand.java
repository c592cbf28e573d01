/*
 * Context-menu command that saves the content of a single changed file, before or after its
 * commit, to a local file. applyTo derives which sides are possible from the change status, opens
 * SaveFileDialog prefilled with the work-tree path, and passes SaveFileCallback to schedule the
 * write.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

final class SaveFileCommand extends SingleNodeOperation {
    final TaskScheduler context;
    final EnvironmentFactory environment;
    private final DialogParent parentShell;

    public SaveFileCommand(RepositoryNode node, TaskScheduler context, EnvironmentFactory environment, DialogParent parentShell) {
        super(node);
        this.context = context;
        this.environment = environment;
        this.parentShell = parentShell;
        this.register();
    }

    protected boolean isAvailable(@NotNull RepositoryNode input) {
        if (input == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        // The command is available only when exactly one target change can be found for the node.
        return this.findSingleTarget(input) != null;
    }

    @Override
    protected void applyTo(@NotNull ChangeEntry3 change, RepositoryNode node) {
        if (change == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        ChangeKind4 status = change.getStatus();
        boolean canSaveBefore = status != ChangeKind4.ADDED;
        // ADDED allows only After, and DELETED or UNCHANGED allow only Before. Every other status
        // allows both, so the assertion holds for any status.
        boolean canSaveAfter = status != ChangeKind4.DELETED && status != ChangeKind4.UNCHANGED;
        Assertions.check(canSaveBefore || canSaveAfter);
        RepositoryRoot workTree = node.getHead();
        // The dialog starts at the file's own path inside the work tree.
        File file = workTree.resolve(change.getCommit());
        SaveFileDialog saveFileDialog = new SaveFileDialog(canSaveBefore, canSaveAfter, file, this.parentShell);
        saveFileDialog.show(new SaveFileCallback(this, saveFileDialog, change, workTree));
    }

    @Override
    protected boolean isApplicableTo(@NotNull Object item) {
        if (item == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        return this.isAvailable((RepositoryNode)item);
    }
}
