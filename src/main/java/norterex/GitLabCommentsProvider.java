package norterex;

/**
 * Loads the comments of GitLab merge requests and commits for the review view.
 */
public class GitLabCommentsProvider {
}
