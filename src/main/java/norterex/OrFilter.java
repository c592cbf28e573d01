package norterex;

/**
 * Accepts the commits that any of its filters accepts.
 */
public class OrFilter implements CandidateFilter {

    private final CandidateFilter[] filters;

    OrFilter(CandidateFilter... filters) {
        this.filters = filters;
    }

    @Override
    public boolean accept(RowCandidate candidate) {
        for (CandidateFilter filter : filters) {
            if (filter.accept(candidate)) {
                return true;
            }
        }
        return false;
    }
}
