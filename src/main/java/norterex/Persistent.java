package norterex;

/**
 * Persistent.
 */
public class Persistent {
}
