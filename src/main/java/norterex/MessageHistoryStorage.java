package norterex;

/**
 * Stores the history of commit messages.
 */
public class MessageHistoryStorage {
}
