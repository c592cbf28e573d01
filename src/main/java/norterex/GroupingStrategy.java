package norterex;

/**
 * Decides into which group a ref goes.
 */
public interface GroupingStrategy {
}
