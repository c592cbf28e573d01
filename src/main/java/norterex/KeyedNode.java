package norterex;

/**
 * A row of a graph table that has a key it is found by.
 */
public interface KeyedNode {
}
