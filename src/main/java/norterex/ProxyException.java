package norterex;

import java.io.IOException;

/**
 * Exception thrown for errors with proxies.
 */
public class ProxyException extends IOException {}
