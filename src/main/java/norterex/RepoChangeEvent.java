package norterex;

/**
 * Repo change event.
 */
public class RepoChangeEvent {
}
