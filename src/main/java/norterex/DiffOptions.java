package norterex;

/**
 * A diff options.
 */
public class DiffOptions {
}
