package norterex;

/**
 * A canonical input.
 */
public class CanonicalInput {
}
