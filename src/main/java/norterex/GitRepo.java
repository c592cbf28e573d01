package norterex;

/**
 * A Git repository as the revert command works on it.
 */
public class GitRepo {
}
