package norterex;

/**
 * A merge request of a GitLab project, as the GitLab hosting provider shows it in the log.
 */
public class GitLabMergeRequest {
}
