package norterex;

/**
 * A dictionary store.
 */
public interface DictionaryStore {
}
