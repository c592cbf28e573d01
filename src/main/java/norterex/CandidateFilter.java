package norterex;

/**
 * Decides which commits a graph source selects, from the kinds of ref each one is reached from.
 */
public interface CandidateFilter {

    boolean accept(RowCandidate candidate);
}
