/*
 * Rejects every recursive pattern change. onRecursiveConfigurationChange ignores its arguments and
 * throws CancelledGitException, which aborts the calling operation.
 * RecursiveChangePolicy.FORBID_RECURSIVE_CHANGES holds the shared instance.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ForbidRecursiveChanges implements RecursiveChangePolicy
{
    @Override
    public void onRecursiveConfigurationChange(@NotNull final CommitHash tree,
                                               @NotNull final GitFileType path,
                                               @Nullable final Section type,
                                               @Nullable final Section ignoreExternals,
                                               @NotNull final List oldPatterns,
                                               @NotNull final List newPatterns)
            throws CancelledGitException
    {
        // Thrown unconditionally, even when oldPatterns and newPatterns are empty or equal.
        throw new CancelledGitException("Recursive pattern changes are not allowed");
    }
}
