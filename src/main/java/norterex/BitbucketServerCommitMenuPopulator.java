package norterex;

/**
 * A bitbucket server commit menu populator, as used by LogView4.
 */
public class BitbucketServerCommitMenuPopulator {
}
