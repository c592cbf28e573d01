package norterex;

/**
 * Svn log fetcher.
 */
public class SvnLogFetcher {
}
