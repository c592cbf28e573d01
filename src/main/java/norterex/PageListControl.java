package norterex;

/**
 * Page list control.
 */
public class PageListControl {
}
