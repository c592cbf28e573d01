package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A version of a file in a blame model: the file path at a commit, and what is known about that
 * commit.
 */
public interface Commit {
    /**
     * The file path together with the commit it is taken from.
     */
    @NotNull
    SourcedPath getSourcedPath();

    /**
     * The commit details, or null while they are not loaded.
     */
    @Nullable
    GitCommitInfo getCommitInfo();
}
