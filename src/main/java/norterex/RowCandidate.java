package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A commit of the journal graph offered to a {@link CandidateFilter}: the kinds of ref it is
 * reached from, and its parents as candidates too.
 */
public class RowCandidate {

    private final TextSource2 commit;
    private final RefSet refs;
    private final List<RowCandidate> parents;

    public RowCandidate(@NotNull TextSource2 commit, @NotNull RefSet refs, @NotNull List<RowCandidate> parents) {
        this.commit = commit;
        this.refs = refs;
        this.parents = parents;
    }

    @NotNull
    public TextSource2 getCommit() {
        return commit;
    }

    @NotNull
    public RefSet getRefs() {
        return refs;
    }

    @NotNull
    public List<RowCandidate> getParents() {
        return parents;
    }
}
