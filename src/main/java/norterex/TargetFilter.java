package norterex;

/**
 * Base of every target filter.
 */
public abstract class TargetFilter {
}
