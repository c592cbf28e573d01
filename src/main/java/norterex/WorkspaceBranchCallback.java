/*
 * Branch callback that takes the task context and client configuration from a workspace. The
 * dialog parent and the clone manager come from the log view.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class WorkspaceBranchCallback implements BranchCallback {
    final com.miratra.norterex.Workspace delegate;
    final LogView4 owner;

    WorkspaceBranchCallback(LogView4 logView4, com.miratra.norterex.Workspace workspace) {
        this.owner = logView4;
        this.delegate = workspace;
    }

    @Override
    @NotNull
    public TaskContext getTaskContext() {
        TaskContext taskContext = this.delegate.getTaskContext();
        return taskContext;
    }

    @Override
    @NotNull
    public DialogParent getDialogParent() {
        // Read from the owner on each call rather than stored.
        return this.owner.getDialogParent();
    }

    @Override
    @NotNull
    public ClientConfig getClientConfig(boolean flag) {
        // The flag is passed to createGlobals unchanged; the owner's context acts as dialog parent.
        return this.delegate.createGlobals(flag, getDialogParent());
    }

    @Override
    @NotNull
    public SvnCloneManager getSvnCloneManager() {
        // The owner's executable provider serves as the clone manager.
        return this.owner.executableProvider;
    }
}
