package norterex;

/**
 * Identifies a context menu.
 */
public class MenuId {
}
