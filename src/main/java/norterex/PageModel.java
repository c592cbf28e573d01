package norterex;

/**
 * Model of page.
 */
public class PageModel {
}
