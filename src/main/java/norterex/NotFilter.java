package norterex;

/**
 * Accepts the commits that its filter rejects.
 */
public class NotFilter implements CandidateFilter {

    private final CandidateFilter filter;

    NotFilter(CandidateFilter filter) {
        this.filter = filter;
    }

    @Override
    public boolean accept(RowCandidate candidate) {
        return !filter.accept(candidate);
    }
}
