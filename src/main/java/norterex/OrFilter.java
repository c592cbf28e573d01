package norterex;

/**
 * Filter for or.
 */
public class OrFilter {
}
