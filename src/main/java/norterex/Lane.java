package norterex;

/**
 * A lane of the commit graph, named by the ref it leads to.
 */
public abstract class Lane {
}
