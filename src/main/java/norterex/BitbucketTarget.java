package norterex;

/**
 * A bitbucket target, as used by AbstractBitbucketAction, BitbucketAssignAction and BitbucketUnassignAction.
 */
public class BitbucketTarget {
}
