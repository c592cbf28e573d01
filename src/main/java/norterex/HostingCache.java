package norterex;

/**
 * Caches what the hosting providers report for the open repositories, such as comments.
 */
public class HostingCache {
}
