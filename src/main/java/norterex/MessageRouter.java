package norterex;

/**
 * GMDOC MessageRouter.
 */
public class MessageRouter {
}
