/*
 * Selects the common rows: a candidate passes only if it carries a BRANCH, REMOTE or TAG ref and
 * is not already in the ahead, behind or auxiliary lists. Candidates whose refs intersect the
 * marker kinds are counted across calls, so one instance serves one selection.
 */
package norterex;

import java.util.List;

final class RowFilter implements CandidateFilter {

    final List<TextSource2> aheadNodes;

    final List<TextSource2> behindNodes;

    final List<TextSource2> auxiliaryNodes;

    final RefSet markerFlags;

    final boolean limited;

    final TrackingGraph source;

    /**
     * Counts every marked candidate seen so far, including rejected ones.
     */
    private int pickCount;

    RowFilter(List<TextSource2> ahead, List<TextSource2> behind, List<TextSource2> auxiliary, RefSet markers, boolean limit, TrackingGraph graphSource) {
        aheadNodes = ahead;
        behindNodes = behind;
        auxiliaryNodes = auxiliary;
        markerFlags = markers;
        limited = limit;
        source = graphSource;
    }

    @Override
    public boolean accept(RowCandidate candidate) {
        boolean relevant;
        boolean marked;
        RefSet refs = candidate.getRefs();
        if ((refs.contains(RefKind.BRANCH) || refs.contains(RefKind.REMOTE) || refs.contains(RefKind.TAG)) && !aheadNodes.contains(candidate.getCommit()) && !behindNodes.contains(candidate.getCommit()) && !auxiliaryNodes.contains(candidate.getCommit())) {
            relevant = true;
        } else {
            relevant = false;
        }
        if (!relevant || !refs.intersects(markerFlags)) {
            marked = false;
        } else {
            marked = true;
        }
        pickCount += marked ? 1 : 0;
        if (!relevant) {
            return false;
        }
        if (!marked) {
            return true;
        }
        // When limited, marked candidates pass until the count exceeds source.limit(). Otherwise
        // only the first marked candidate can pass, and only if two or more of its parents are
        // marked as well.
        if (limited) {
            return pickCount <= source.limit();
        }
        if (pickCount > 1) {
            return false;
        }
        int markedParents = 0;
        for (RowCandidate parent : candidate.getParents()) {
            if (parent.getRefs().intersects(markerFlags)) {
                markedParents++;
            }
        }
        return markedParents >= 2;
    }
}
