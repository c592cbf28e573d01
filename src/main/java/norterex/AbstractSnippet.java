package norterex;

/**
 * An abstract snippet, as used by BitbucketServerProvider.
 */
public class AbstractSnippet {
}
