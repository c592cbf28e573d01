package norterex;

/**
 * GMDOC MessageHistory.
 */
public class MessageHistory {
}
