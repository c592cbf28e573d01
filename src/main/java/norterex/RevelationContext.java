package norterex;

/**
 * Revelation context.
 */
public class RevelationContext {
}
