package norterex;

/**
 * Url splitter cache.
 */
public class UrlSplitterCache {
}
