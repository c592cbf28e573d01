package norterex;

/**
 * Request handle.
 */
public class RequestHandle {
}
