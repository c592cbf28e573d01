/*
 * Accepts every recursive pattern change: onRecursiveConfigurationChange has an empty body and
 * never throws CancelledGitException, so the calling operation just continues.
 * RecursiveChangePolicy.ALLOW_RECURSIVE_CHANGES holds one shared instance of this class.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class AllowRecursiveChanges implements RecursiveChangePolicy
{
    @Override
    public void onRecursiveConfigurationChange(@NotNull final CommitHash tree,
                                               @NotNull final GitFileType path,
                                               @Nullable final Section type,
                                               @Nullable final Section ignoreExternals,
                                               @NotNull final List oldPatterns,
                                               @NotNull final List newPatterns)
    {
    }
}
