/*
 * Operations on a repository: its handle and settings, running a command with arguments, listener
 * and progress monitor, either without result or returning a boolean, and closing.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface RepoOperations {
    GitRepositoryHandle getContext();

    GitConfigReader getSettings();

    void execute(@NotNull Describable2 subject, @NotNull List arguments, boolean firstFlag, boolean secondFlag, @NotNull CommandListener listener, @NotNull ProgressMonitor monitor);

    boolean tryExecute(@NotNull Describable2 subject, @NotNull List arguments, boolean flag, @NotNull CommandListener listener, @NotNull ProgressMonitor monitor);

    void close();
}
