package norterex;

/**
 * Sub menu item.
 */
public class SubMenuItem {
}
