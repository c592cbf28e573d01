package norterex;

/**
 * Tree context.
 */
public class TreeContext {
}
