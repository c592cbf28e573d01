package norterex;

/**
 * A compare options.
 */
public class CompareOptions {
}
