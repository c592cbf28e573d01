package norterex;

/**
 * Adds the GitLab merge request commands to the context menu of the commit table.
 */
public class GitLabCommitMenuPopulator {
}
