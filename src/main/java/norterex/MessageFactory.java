package norterex;

/**
 * GMDOC MessageFactory.
 */
public class MessageFactory {
}
