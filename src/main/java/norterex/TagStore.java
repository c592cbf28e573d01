package norterex;

/**
 * Tag store.
 */
public interface TagStore {
}
