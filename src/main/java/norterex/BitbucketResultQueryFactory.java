package norterex;

/**
 * A bitbucket result query factory, as used by LogView4.
 */
public class BitbucketResultQueryFactory {
}
