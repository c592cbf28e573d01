/*
 * Declares the hook called when recursive patterns change between an old and a new pattern list.
 * Two shared instances exist: ALLOW_RECURSIVE_CHANGES does nothing, and FORBID_RECURSIVE_CHANGES
 * always throws CancelledGitException, so choosing one decides whether the change may proceed.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decides what happens when recursive patterns change; an implementation may abort by throwing
 * CancelledGitException.
 */
public interface RecursiveChangePolicy
{
    public static RecursiveChangePolicy ALLOW_RECURSIVE_CHANGES = new AllowRecursiveChanges();

    public static RecursiveChangePolicy FORBID_RECURSIVE_CHANGES = new ForbidRecursiveChanges();

    public void onRecursiveConfigurationChange(@NotNull final CommitHash tree,
                                               @NotNull final GitFileType path,
                                               @Nullable final Section type,
                                               @Nullable final Section ignoreExternals,
                                               @NotNull final List<IgnoreFileBase> oldPatterns,
                                               @NotNull final List<IgnoreFileBase> newPatterns)
            throws CancelledGitException;
}
