package norterex;

/**
 * View of repo change set.
 */
public class RepoChangeSetView {
}
