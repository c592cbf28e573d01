package norterex;

/**
 * GMDOC MenuItemFactory.
 */
public class MenuItemFactory {
}
