package norterex;

/**
 * Page tab selector.
 */
public class PageTabSelector {
}
