package norterex;

/**
 * Action that handles request.
 */
public class RequestAction {
}
