package norterex;

/**
 * The parent a menu is created in.
 */
public class MenuParent {
}
