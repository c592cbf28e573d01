package norterex;

/**
 * Base class of abstract refresh managers; extended by ProjectRefreshManager.
 */
public abstract class AbstractRefreshManager {
}
