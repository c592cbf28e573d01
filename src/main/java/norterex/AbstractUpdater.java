package norterex;

/**
 * Base class of abstract updaters; extended by ContentUpdater.
 */
public abstract class AbstractUpdater {
}
