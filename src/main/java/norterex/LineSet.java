package norterex;

/**
 * The lines of a text as a set, for telling which lines two versions share.
 */
public class LineSet {
}
