package norterex;

/**
 * Repo task base.
 */
public class RepoTaskBase {
}
