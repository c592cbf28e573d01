package norterex;

/**
 * Base class of abstract hosting caches; extended by PrCommentsManager, PullRequestChangeListener, PullRequestRefresher and others.
 */
public abstract class AbstractHostingCache {
}
