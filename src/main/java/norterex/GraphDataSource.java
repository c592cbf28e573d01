package norterex;

/**
 * The commits and refs of a repository that the commit graph is built from.
 */
public class GraphDataSource {
}
