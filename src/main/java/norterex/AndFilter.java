package norterex;

/**
 * Accepts the commits that all of its filters accept.
 */
final class AndFilter implements CandidateFilter {

    private final CandidateFilter[] filters;

    AndFilter(CandidateFilter... filters) {
        this.filters = filters;
    }

    @Override
    public boolean accept(RowCandidate candidate) {
        for (CandidateFilter filter : filters) {
            if (!filter.accept(candidate)) {
                return false;
            }
        }
        return true;
    }
}
