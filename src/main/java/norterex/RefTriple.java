package norterex;

/**
 * Ref triple.
 */
public class RefTriple {
}
