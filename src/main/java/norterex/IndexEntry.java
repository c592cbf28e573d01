package norterex;

/**
 * An entry of the Index whose change a listener is told of.
 */
public class IndexEntry {
}
