package norterex;

/**
 * A checks.
 */
public interface Checks {
}
