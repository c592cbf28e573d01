package norterex;

/**
 * Request dispatcher.
 */
public class RequestDispatcher {
}
