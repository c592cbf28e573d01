package norterex;

/**
 * How updates are checked for and installed.
 */
public class UpdatePolicy {
}
