package norterex;

/**
 * Creates the menu items of a menu structure.
 */
public class MenuItemFactory {
}
