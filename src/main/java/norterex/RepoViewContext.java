package norterex;

/**
 * Repo view context.
 */
public class RepoViewContext {
}
