package norterex;

/**
 * An element comparator.
 */
public interface ElementComparator {
}
