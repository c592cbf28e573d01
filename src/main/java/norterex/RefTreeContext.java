package norterex;

/**
 * Ref tree context.
 */
public class RefTreeContext {
}
