package norterex;

/**
 * A bitbucket comments provider, as used by RepositoryView.
 */
public class BitbucketCommentsProvider {
}
