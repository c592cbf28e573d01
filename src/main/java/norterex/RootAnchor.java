package norterex;

/**
 * Root anchor.
 */
public class RootAnchor {
}
