package norterex;

/**
 * A diff searcher.
 */
public class DiffSearcher {
}
