package norterex;

/**
 * GMDOC MenuItemProvider.
 */
public interface MenuItemProvider {
}
