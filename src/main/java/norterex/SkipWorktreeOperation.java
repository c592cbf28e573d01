/*
 * Toggle for the "skip-worktree" index flag. isAffected reports whether an entry already carries
 * the flag. applyChange passes the paths, the batch flag and the listener to the index update
 * command's setSkipWorktree.
 */
package norterex;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class SkipWorktreeOperation extends ToggleAction {

    public SkipWorktreeOperation(Collection<? extends UnixPath> paths) {
        super(paths, "skip-worktree");
    }

    @Override
    protected boolean isAffected(@NotNull EntryInfo entry) {
        return entry.isSkipWorktree();
    }

    @Override
    protected void applyChange(@NotNull List<UnixPath> paths, boolean batch, ClientEnvironment environment, CommandListener listener) {
        environment.getIndexUpdateCommand().setSkipWorktree(paths, batch, listener);
    }
}
