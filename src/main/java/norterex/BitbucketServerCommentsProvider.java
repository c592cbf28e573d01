package norterex;

/**
 * A bitbucket server comments provider, as used by RepositoryView.
 */
public class BitbucketServerCommentsProvider {
}
