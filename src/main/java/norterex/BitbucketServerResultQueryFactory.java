package norterex;

/**
 * A bitbucket server result query factory, as used by LogView4.
 */
public class BitbucketServerResultQueryFactory {
}
