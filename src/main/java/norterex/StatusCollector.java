package norterex;

/**
 * Base of every status collector.
 */
public abstract class StatusCollector {
}
