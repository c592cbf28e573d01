package norterex;

/**
 * View of repo change list.
 */
public class RepoChangeListView {
}
