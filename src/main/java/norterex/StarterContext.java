package norterex;

/**
 * Starter context.
 */
public class StarterContext {
}
