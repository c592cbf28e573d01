package norterex;

/**
 * Root item.
 */
public class RootItem {
}
