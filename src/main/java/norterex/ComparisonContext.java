package norterex;

/**
 * A comparison context.
 */
public class ComparisonContext {
}
