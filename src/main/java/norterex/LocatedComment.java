package norterex;

/**
 * A comment that is attached to a line of a file.
 */
public interface LocatedComment {
}
