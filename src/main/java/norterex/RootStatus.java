package norterex;

/**
 * Root status.
 */
public class RootStatus {
}
