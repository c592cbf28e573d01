package norterex;

/**
 * The panel in which the branch names and prefixes of Git-Flow are configured for a repository.
 */
public class GitFlowConfigPanel {
}
