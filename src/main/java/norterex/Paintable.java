package norterex;

/**
 * Paintable.
 */
public class Paintable {
}
