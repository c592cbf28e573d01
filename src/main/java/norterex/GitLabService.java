package norterex;

/**
 * The GitLab integration of the application: the GitLab accounts and the merge requests loaded
 * from them.
 */
public class GitLabService {
}
