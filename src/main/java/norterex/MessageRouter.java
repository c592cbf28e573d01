package norterex;

/**
 * Routes the text of a comment thread to the view that renders it.
 */
public class MessageRouter {
}
