package norterex;

/**
 * Ordered lists.
 */
public class OrderedLists {
}
