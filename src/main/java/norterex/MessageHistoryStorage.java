package norterex;

/**
 * GMDOC MessageHistoryStorage.
 */
public class MessageHistoryStorage {
}
