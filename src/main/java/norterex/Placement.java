package norterex;

/**
 * Where a journal row sits next to a run of hidden commits: above the gap or below it. The graph
 * draws such a gap as a link that can be clicked to show more commits.
 */
public enum Placement {
    above,
    below
}
