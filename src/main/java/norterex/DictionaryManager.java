package norterex;

/**
 * A dictionary manager.
 */
public interface DictionaryManager {
}
