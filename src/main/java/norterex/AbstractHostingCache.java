package norterex;

/**
 * Base class of abstract hosting caches; extended by PrCommentsManager and PullRequestRefresher.
 */
public abstract class AbstractHostingCache {
}
