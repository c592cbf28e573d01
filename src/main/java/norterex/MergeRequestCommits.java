/*
 * Holds the two parents of a local merge request commit and their merge base, and checks them
 * against commit values supplied by the caller. Instances come only from fromMergeRequest.
 */
package norterex;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;

public class MergeRequestCommits {

    private final TextSource2 first;
    private final TextSource2 second;
    private final TextSource2 merged;

    /**
     * Reads both parents of the merge request commit and their merge base.
     */
    public static MergeRequestCommits fromMergeRequest(@NotNull TextSource2 mergeRequest,
                                                       @NotNull GitRepositoryHandle repository, @NotNull CancelToken cancelToken) {
        // The commit must have at least two parents; with fewer, List.get throws
        // IndexOutOfBoundsException.
        List<TextSource2> parents = repository.getCommitInfo(mergeRequest).getParents();
        TextSource2 firstCommit = parents.get(0);
        TextSource2 secondCommit = parents.get(1);

        // checkNotNull fails when the two parents have no merge base.
        TextSource2 mergeCommit = Assertions.checkNotNull(CommitReachability2.mergeBaseOf(secondCommit, firstCommit, repository.getRepository(), cancelToken));

        return new MergeRequestCommits(firstCommit, secondCommit, mergeCommit);
    }

    private MergeRequestCommits(TextSource2 first, TextSource2 second, TextSource2 mergeBase) {
        this.first = first;
        this.second = second;
        this.merged = mergeBase;
    }

    public TextSource2 getSecondCommit() {
        return this.second;
    }

    @SneakyThrows(IOException.class)
    public void verifyCommits(String firstCommit, String secondCommit, String mergeCommit) {
        if (!Objects.equals(first.getValue(), firstCommit)
                || !Objects.equals(second.getValue(), secondCommit) ||
                !Objects.equals(merged.getValue(), mergeCommit)) {
            throw new IOException(
                    "Local merge request commits differ from server-side commits. Drop and refetch the Merge Request again.");
        }
    }
}
