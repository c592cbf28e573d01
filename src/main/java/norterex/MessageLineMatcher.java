package norterex;

/**
 * Tells whether a line of a commit message is one the commit filter drops, as
 * {@link CommitSupport#createMessageFilter} builds it from the repository config.
 */
public interface MessageLineMatcher {
    boolean matches(String line);
}
