package norterex;

/**
 * A comparator list.
 */
public class ComparatorList {
}
