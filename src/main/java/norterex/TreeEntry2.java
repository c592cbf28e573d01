package norterex;

/**
 * Tree entry.
 */
public class TreeEntry2 {
}
