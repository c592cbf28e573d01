package norterex;

/**
 * GMDOC GroupingStrategy.
 */
public interface GroupingStrategy {
}
