package norterex;

/**
 * Accepts the commits reached from a ref of every one of the given kinds.
 */
final class KindFilter implements CandidateFilter {

    private final RefKind[] kinds;

    KindFilter(RefKind... kinds) {
        this.kinds = kinds;
    }

    @Override
    public boolean accept(RowCandidate candidate) {
        RefSet refs = candidate.getRefs();
        for (RefKind kind : kinds) {
            if (!refs.contains(kind)) {
                return false;
            }
        }
        return true;
    }
}
