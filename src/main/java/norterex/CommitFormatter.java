package norterex;

/**
 * A commit formatter.
 */
public interface CommitFormatter {
}
