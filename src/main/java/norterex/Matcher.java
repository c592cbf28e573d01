package norterex;

/**
 * Matches nodes of a tree, collecting those that satisfy it.
 */
public class Matcher {
}
