package norterex;

/**
 * Resolves the items that a change list panel shows.
 */
public interface ItemResolver {
}
