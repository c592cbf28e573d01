package norterex;

/**
 * The Git configuration of a repository as the Git executable sees it: the repository's own file
 * on top of the user and system files.
 */
public class GitConfig {
}
