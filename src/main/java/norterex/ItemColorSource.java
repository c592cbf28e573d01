package norterex;

/**
 * Gives the color of an item of a graph tree.
 */
public class ItemColorSource {
}
