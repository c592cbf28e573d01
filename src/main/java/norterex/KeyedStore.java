package norterex;

/**
 * Stores values by their keys, e.g. the nodes of a cache.
 */
public class KeyedStore {
}
