package norterex;

/**
 * A comparator base.
 */
public abstract class ComparatorBase {
}
