package norterex;

/**
 * Source ref comparator.
 */
public class SourceRefComparator {
}
