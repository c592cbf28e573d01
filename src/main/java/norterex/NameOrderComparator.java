package norterex;

/**
 * Orders name orders.
 */
public class NameOrderComparator {
}
