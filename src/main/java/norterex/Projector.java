package norterex;

/**
 * Projector.
 */
public class Projector {
}
