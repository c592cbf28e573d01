package norterex;

/**
 * A comment entry.
 */
public interface CommentEntry {
}
