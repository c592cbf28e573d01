/*
 * Declares storage keyed by CommitHash: tree metadata as CommitMeta, commit creation from a JGit
 * CommitBuilder, and RevisionRecord entries grouped by an optional user id and a collection id.
 */
package norterex;

import java.util.List;

import org.eclipse.jgit.lib.CommitBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommitObjectStore
{
    /**
     * Nullable, so a caller must handle a tree hash that has no stored metadata.
     */
    @Nullable
    public CommitMeta findTree(@NotNull final CommitHash treeHash);

    @NotNull
    public CommitHash createCommit(@NotNull final CommitBuilder builder,
                                   final String treeHash,
                                   @NotNull final CommitMeta contents);

    public void storeTree(@NotNull final CommitHash commit,
                          @NotNull final CommitMeta tree);

    @Nullable
    public RevisionRecord findEntry(@Nullable final String userId,
                           @NotNull final String collectionId,
                           final long sourceRevision,
                           @NotNull final CommitHash entryHash);

    /**
     * Selects entries of one user and collection through a LongRange, whose bounds may each be
     * inclusive or exclusive.
     */
    @NotNull
    public List listEntries(@Nullable final String userId,
                                             @NotNull final String collectionId,
                                             @NotNull final LongRange range);

    public void removeEntry(@Nullable final String userId,
                            @NotNull final String collectionId);
}
