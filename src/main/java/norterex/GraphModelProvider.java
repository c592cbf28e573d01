package norterex;

/**
 * Provides the graph model that a commit predicate is evaluated against.
 */
public interface GraphModelProvider {
}
