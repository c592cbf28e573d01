package norterex;

/**
 * Provides the commit url.
 */
public interface CommitUrlProvider {
}
