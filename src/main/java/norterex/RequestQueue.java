package norterex;

/**
 * Request queue.
 */
public class RequestQueue {
}
