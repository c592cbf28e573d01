package norterex;

/**
 * Search filter.
 */
public class SearchFilter {
}
