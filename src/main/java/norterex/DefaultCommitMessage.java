package norterex;

/**
 * The commit message offered when the user gives none.
 */
public final class DefaultCommitMessage {
}
