package norterex;

/**
 * Base class of abstract refresh tasks; extended by ProjectRefreshTask.
 */
public abstract class AbstractRefreshTask {
}
