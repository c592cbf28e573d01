package norterex;

/**
 * Proxy password source.
 */
public class ProxyPasswordSource {
}
