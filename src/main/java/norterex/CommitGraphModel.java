package norterex;

/**
 * A commit graph model.
 */
public interface CommitGraphModel {
}
