package norterex;

/**
 * Creates the messages that are shown to the user.
 */
public class MessageFactory {
}
