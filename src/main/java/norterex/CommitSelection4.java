package norterex;

/**
 * A commit selection.
 */
public interface CommitSelection4 {
}
