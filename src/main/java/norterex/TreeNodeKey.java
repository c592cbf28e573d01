package norterex;

/**
 * Tree node key.
 */
public interface TreeNodeKey {
}
