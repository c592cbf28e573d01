package norterex;

/**
 * The Git-Flow command of the log: starts and finishes features, releases and hotfixes, and
 * configures Git-Flow for a repository.
 */
public class GitFlowAction {
}
