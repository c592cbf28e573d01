package norterex;

/**
 * Provides the extra items.
 */
public class ExtraItemsProvider {
}
