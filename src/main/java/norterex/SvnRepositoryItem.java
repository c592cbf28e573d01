package norterex;

/**
 * Svn repository item.
 */
public interface SvnRepositoryItem {
}
