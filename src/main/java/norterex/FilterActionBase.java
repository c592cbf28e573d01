package norterex;

/**
 * A filter action base.
 */
public abstract class FilterActionBase {
}
