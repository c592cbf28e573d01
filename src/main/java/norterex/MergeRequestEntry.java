/*
 * Pairs a merge request commit with the GitLab repository it was loaded for and a boolean flag
 * that isActive returns. The refresher creates entries with the flag set to true for merge
 * requests listed by the repository itself. For merge requests taken from the parent project, it
 * sets the flag to false. It partitions entries by this flag when removing duplicates.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MergeRequestEntry extends PrItem {

    @SuppressWarnings("ConstantConditions")
    @NotNull
    public static MergeRequestEntry create(@NotNull GitLabRepositoryId repository, boolean outgoing, @NotNull GitCommit mr) {
        if (repository == null) throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        if (mr == null) throw new IllegalArgumentException("Argument 2 for @NotNull parameter must not be null");

        return new MergeRequestEntry(repository, outgoing, mr);
    }

    @SuppressWarnings("ConstantConditions")
    @NotNull
    public static List loadPulls(@NotNull RefSource filter) {
        if (filter == null) throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");

        final List result = BranchRefs2.listRefsWithPrefix("pulls", filter);
        return filter.toRefCommits(result);
    }

    private final GitLabRepositoryId repository;
    private final boolean outgoing;
    private final GitCommit mergeRequest;

    @SuppressWarnings("ConstantConditions")
    private MergeRequestEntry(@NotNull GitLabRepositoryId repository, boolean outgoing, @NotNull GitCommit mergeRequest) {
        if (repository == null) throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        if (mergeRequest == null) throw new IllegalArgumentException("Argument 2 for @NotNull parameter must not be null");
        this.repository = repository;
        this.outgoing = outgoing;
        this.mergeRequest = mergeRequest;
    }

    @Override
    public boolean isActive() {
        return outgoing;
    }

    @SuppressWarnings("ConstantConditions")
    @NotNull
    public GitCommit getMergeRequest() {
        final GitCommit $result = mergeRequest;
        if ($result == null) throw new IllegalStateException("@NotNull method must not return null");
        return $result;
    }

    @SuppressWarnings("ConstantConditions")
    @NotNull
    public GitLabRepositoryId getRepository() {
        final GitLabRepositoryId $result = repository;
        if ($result == null) throw new IllegalStateException("@NotNull method must not return null");
        return $result;
    }

    @SuppressWarnings("ConstantConditions")
    @NotNull
    public RepositoryIdentity getRepositoryRef() {
        final RepositoryIdentity $result;
        final GitLabRepositoryId repo = getRepository();
        $result = repo;
        if ($result == null) throw new IllegalStateException("@NotNull method must not return null");
        return $result;
    }

    @SuppressWarnings("ConstantConditions")
    @NotNull
    @Override
    public CommitAnchor getAnchor() {
        final CommitAnchor $result;
        final GitCommit mr = getMergeRequest();
        $result = mr;
        if ($result == null) throw new IllegalStateException("@NotNull method must not return null");
        return $result;
    }
}
