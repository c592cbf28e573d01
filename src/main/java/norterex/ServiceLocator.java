package norterex;

/**
 * Service locator.
 */
public interface ServiceLocator {
}
