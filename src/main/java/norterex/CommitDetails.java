package norterex;

/**
 * A commit details.
 */
public interface CommitDetails {
}
