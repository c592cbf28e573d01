package norterex;

/**
 * Collects the nodes of a commit graph while the commits are walked.
 */
public interface GraphModel2 {
}
