package norterex;

/**
 * Repo handle.
 */
public class RepoHandle {
}
