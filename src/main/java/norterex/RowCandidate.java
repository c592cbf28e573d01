package norterex;

/**
 * Row candidate.
 */
public class RowCandidate {
}
