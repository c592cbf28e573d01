package norterex;

/**
 * Provides items for a context menu.
 */
public interface MenuItemProvider {
}
