package norterex;

/**
 * GMDOC HostingException.
 */
public class HostingException extends Exception {
}
