package norterex;

/**
 * Page for proxy.
 */
public class ProxyPage {
}
