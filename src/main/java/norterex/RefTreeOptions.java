package norterex;

/**
 * Ref tree options.
 */
public class RefTreeOptions {
}
