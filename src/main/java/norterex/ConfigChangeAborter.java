/*
 * Aborts a recursive-configuration walk at the first reported change by recording the offending
 * commit and throwing `CancelledGitException`.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ConfigChangeAborter implements RecursiveChangePolicy {
    /**
     * Must be set to an array of length one or more before the walk. Slot 0 then holds the commit
     * that stopped it.
     */
    CommitHash[] changedRefs;

    @Override
    public void onRecursiveConfigurationChange(@NotNull CommitHash commit, @NotNull GitFileType fileType, @Nullable Section oldEntries, @Nullable Section newEntries, @NotNull List<IgnoreFileBase> oldRecursive, @NotNull List<IgnoreFileBase> newRecursive) throws CancelledGitException {
        changedRefs[0] = commit;
        throw new CancelledGitException();
    }
}
