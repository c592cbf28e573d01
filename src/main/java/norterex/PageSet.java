package norterex;

/**
 * Page set.
 */
public class PageSet {
}
