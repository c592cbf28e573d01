package norterex;

/**
 * Creates the queries that find the GitLab merge requests of the commits shown in the log.
 */
public class GitLabResultQueryFactory {
}
