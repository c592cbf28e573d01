package norterex;

/**
 * Walks a menu structure and creates the menu and toolbar items for it.
 */
public class MenuWalker {
}
