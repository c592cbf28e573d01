package norterex;

/**
 * Page switcher.
 */
public class PageSwitcher {
}
