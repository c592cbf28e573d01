/*
 * Decides whether a commit counts as local; DEFAULT just tests membership in the given set of
 * local commits.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface LocalCommitChecker {
    LocalCommitChecker DEFAULT = (commit, localCommits) -> {
        return localCommits.contains(commit);
    };

    boolean isLocalCommit(@NotNull TextSource2 commit, @NotNull Set<TextSource2> localCommits);
}
