package norterex;

/**
 * A bitbucket commit menu populator, as used by LogView4.
 */
public class BitbucketCommitMenuPopulator {
}
