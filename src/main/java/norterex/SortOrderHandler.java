package norterex;

/**
 * Sort order handler.
 */
public class SortOrderHandler {
}
