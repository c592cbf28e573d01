package norterex;

/**
 * Base class of abstract hosting providers; extended by BitbucketProvider.
 */
public abstract class AbstractHostingProvider {
}
