package norterex;

/**
 * GMDOC LocatedComment.
 */
public interface LocatedComment {
}
