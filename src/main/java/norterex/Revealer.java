package norterex;

/**
 * Revealer.
 */
public class Revealer {
}
