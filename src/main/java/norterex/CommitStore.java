package norterex;

/**
 * A commit store.
 */
public interface CommitStore {
}
