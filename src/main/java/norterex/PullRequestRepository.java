package norterex;

/**
 * Pull request repository.
 */
public class PullRequestRepository {
}
