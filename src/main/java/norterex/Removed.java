package norterex;

/**
 * Removed.
 */
public class Removed {
}
