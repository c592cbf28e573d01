package norterex;

/**
 * Ref.
 */
public class Ref2 {
}
