package norterex;

/**
 * Repo access.
 */
public class RepoAccess {
}
