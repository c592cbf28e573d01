package norterex;

/**
 * Provides items for a context menu: a line decorator that a text pane asks for its menu items.
 */
public interface MenuItemProvider extends LineDecorator {
}
