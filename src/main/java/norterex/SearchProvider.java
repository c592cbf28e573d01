package norterex;

/**
 * Search provider.
 */
public interface SearchProvider extends ControlFactory {
}
